/*
 * Shows one ocean chart inside a WebView, either as a still image or as an animated loop with a
 * date button, and can share a screenshot of it. onCreate reads TITLE, URL and ANIMATE from the
 * intent and the DARK preference, then loads one of four bundled HTML templates. The WebView
 * client receives the image URL and the animated flag, and the page's scripts get an object that
 * holds the date button under the name NOAANOW. The share menu item captures the visible WebView,
 * writes the image on a background thread and sends it through the app's content provider URI.
 */
package com.tordetor.NOAANow;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import java.io.File;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import unnamed.BitmapSaver;
import unnamed.DateClickListener;
import unnamed.DateJsInterface;
import unnamed.InsetsListener;
import unnamed.OceanWebViewClient;
import androidx.activity.EdgeToEdge;

public class OceanConditionsView extends AppCompatActivity {

    public static final int defaultFlag = 0;

    public WebView webView = null;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);
        setContentView(R.layout.forecastview);

        final View mainView = findViewById(R.id.main);
        final InsetsListener listener = new InsetsListener((byte) 20);
        // The insets listener is registered before the extras check, so it applies even when there
        // is nothing to show.
        ViewCompat.setOnApplyWindowInsetsListener(mainView, listener);

        // recover our values from the intent
        final Bundle extras = getIntent().getExtras();
        // Returning here leaves webView null: onDestroy skips it, and a later share attempt fails
        // inside its try block and returns false.
        if (extras == null) {
            return;
        }

        // set title of action bar
        final String title = extras.getString("TITLE");
        if(title != null) {
            this.setTitle(title);
        }

        final SharedPreferences prefs = getSharedPreferences("PrefsFile", MODE_PRIVATE);
        final boolean darkMode = prefs.getBoolean("DARK", false);

        // Defaults to an empty string, so the WebView client never receives null.
        final String imageURL = extras.getString("URL", "");
        boolean animated = extras.getBoolean("ANIMATE", false);

        webView = this.findViewById(R.id.webview);

        // show date button for animated images only
        Button datebutton = this.findViewById(R.id.datebutton);
        // Only loops get the date button, and the same button is handed to the JavaScript
        // interface below.
        if(animated) {
            datebutton.setOnClickListener(new DateClickListener(this, (byte) 1));
        } else {
            datebutton.setVisibility(View.GONE);
        }

        // tweak web view display and behavior
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);

        // set up javascript interface
        webView.addJavascriptInterface(new DateJsInterface(this, datebutton), "NOAANOW");

        // set up a WebViewClient for the image
        webView.setWebViewClient(new OceanWebViewClient(this, animated, imageURL));

        // load our template with javascript
        if(animated) {
            // There are four templates, loop or static, each in a light and a dark form, chosen by
            // ANIMATE and the DARK preference.
            if(darkMode) {
                webView.loadUrl("file:///android_asset/oceanloop_dark.html");
            } else {
                webView.loadUrl("file:///android_asset/oceanloop.html");
            }
        } else {
            if(darkMode) {
                webView.loadUrl("file:///android_asset/radarstatic_dark.html");
            } else {
                webView.loadUrl("file:///android_asset/radarstatic.html");
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.share, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {

        final int order = item.getOrder();
        // Only the menu item whose order is 100 is handled here; every other item goes to the
        // default handling.
        if(order != 100) {
            return super.onOptionsItemSelected(item);
        }

        // bail if we don't have external storage
        final boolean isSDPresent = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        // Sharing is abandoned when external storage is not mounted.
        if(!isSDPresent) {
            return false;
        }

        try {
            // grab a bitmap
            final View rootView = webView.getRootView();
            // The drawing cache captures the whole root view; the crop takes the WebView's
            // on-screen left and top and its own size. Example: a 1080×1700 WebView whose top is
            // at 150 yields a 1080×1700 bitmap taken from row 150 of the capture. Turning the
            // cache off afterwards releases it.
            rootView.setDrawingCacheEnabled(true);

            final Rect visibleRect = new Rect();
            webView.getGlobalVisibleRect(visibleRect);

            final Bitmap b = Bitmap.createBitmap(
                    rootView.getDrawingCache(),
                    visibleRect.left,
                    visibleRect.top,
                    webView.getWidth(),
                    webView.getHeight()
            );
            rootView.setDrawingCacheEnabled(false);

            // write it to file
            final File dest = new File(this.getFilesDir(), "NOAANow.png");
            final BitmapSaver saver = new BitmapSaver(dest, b, (byte) 3);
            // The PNG is written on a new thread so compression and disk writes stay off the UI
            // thread; the chooser is started right away without waiting for it.
            new Thread(saver).start();

            // share it
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The URI ends in the same file name the saver writes.
            final String uri = DataProvider.CONTENT_URI.toString() + "NOAANow.png";
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
            intent.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(R.string.share_title));
            this.startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_with)));
        } catch (final Exception ex) {
            // Any failure during capture or sharing, such as a zero-sized WebView making
            // createBitmap throw, returns false and shares nothing.
            return false;
        }
        return true;
    }

    @Override
    public final void onDestroy () {
        if(webView != null) {
            // The blank page replaces the chart before the view is destroyed, and nulling the
            // field marks it as released.
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
