/*
 * Shows a full-screen map in one WebView loaded from a bundled HTML page, with a second,
 * transparent WebView over it showing a loading page. onCreate reads the TITLE, LAYERTYPE and, for
 * some types, URL extras from the launching intent and configures both views. It then picks a data
 * source by layer type: 3 starts the marine parser, 4 downloads and parses the given URL as KML,
 * and 8 builds tile options and calls loadTileLayer. The parsers report back through the shared
 * listener field, and the public fields hold the state that the helper objects read and set.
 * onDestroy releases both WebViews.
 */
package com.tordetor.NOAANow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;
import unnamed.DialogDismissListener;
import unnamed.LayerRunnable;
import unnamed.MapListener;
import androidx.activity.EdgeToEdge;

public class MapView extends AppCompatActivity {

    public static final int defaultFlag = 0;

    public WebView mapWebView = null;
    public WebView spinnerWebView = null;
    public int layerType;
    public HashMap layers;
    public boolean hasLoaded = false;
    /**
     * Created once per activity and passed to whichever parser the layer type selects, so the
     * parser's results come back through this one object.
     */
    public final MapListener listener = new MapListener(this, (byte) 1);
    /**
     * Guards loadTileLayer: while it is false, each call posts the layer task again; once
     * something sets it true, later calls do nothing.
     */
    public boolean tilesReady = false;
    public JSONObject layerConfig = null;
    /**
     * Built only for layer type 8, holding the tile url, an attribution text, maxZoom 8 and
     * tileSize 256.
     */
    public JSONObject tileOptions = null;

    public final void showNoItemsDialog() {

        // Skipping the dialog on a destroyed activity avoids showing a window whose owner is gone.
        if (!isDestroyed()) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(R.string.content_title);
            dialog.setMessage(getResources().getString(R.string.feedview_no_items));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_positive), new DialogDismissListener((byte) 0));
            dialog.show();
        }
    }

    public final void loadTileLayer() {
        if(!tilesReady) {
            // The task is posted to the UI thread because WebView calls must run there, so this
            // method can also be called from a worker thread.
            runOnUiThread(new LayerRunnable(this, (byte) 9));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);
        setContentView(R.layout.mapview);

        final Bundle intentBundle = getIntent().getExtras();

        // With no extras nothing is set up: both view fields stay null, and onDestroy then skips
        // them.
        if (intentBundle != null) {

            final String title = intentBundle.getString("TITLE");
            this.setTitle(title);
            layerType = intentBundle.getInt("LAYERTYPE");

            mapWebView = this.findViewById(R.id.webview);
            mapWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            final WebSettings settings = mapWebView.getSettings();
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            // Once the page loads, its scripts can reach this object as window.Android; this
            // depends on JavaScript being enabled above.
            mapWebView.addJavascriptInterface(new MapJsInterface(this), "Android");

            mapWebView.loadUrl("file:///android_asset/map-leaf.html");

            spinnerWebView = this.findViewById(R.id.spinnerview);
            // Transparent, so the map shows through around the spinner.
            spinnerWebView.setBackgroundColor(Color.TRANSPARENT);
            spinnerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            spinnerWebView.setVisibility(View.VISIBLE);
            spinnerWebView.loadUrl("file:///android_asset/loading.html");

            // Any other layer type leaves only the empty map and the spinner page.
            switch (this.layerType) {

                case 3: {

                    // NDBC buoy observations
                    new MarineParser().parseMarine(listener);
                    break;
                }

                case 4: {

                    layerConfig = null;
                    final String layerServer = intentBundle.getString("URL");
                    new KMLParser().downloadAndParse(layerServer, listener);
                    break;
                }

                case 8: {

                    // NASA LANCE tiles
                    layerConfig = null;
                    layers = null;
                    String tileServer = intentBundle.getString("URL");
                    tileOptions = new JSONObject();
                    try {
                        tileOptions.put("url", tileServer);
                        tileOptions.put("attribution", "Images from NASA LANCE");
                        tileOptions.put("maxZoom", 8);
                        tileOptions.put("tileSize", 256);
                    } catch (JSONException ex) {
                        //do nothing
                    }
                    loadTileLayer();
                    break;
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        if(mapWebView != null) {
            // The blank page replaces the map page before the view is destroyed; nulling the field
            // marks the view as released.
            mapWebView.loadUrl("about:blank");
            mapWebView.stopLoading();
            mapWebView.destroy();
            mapWebView = null;
        }

        if(spinnerWebView != null) {
            spinnerWebView.loadUrl("about:blank");
            spinnerWebView.stopLoading();
            spinnerWebView.destroy();
            spinnerWebView = null;
        }
        super.onDestroy();
    }
}
