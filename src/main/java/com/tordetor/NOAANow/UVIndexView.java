/*
 * Shows a remote UV index map image inside a WebView, with the page colours chosen from a
 * dark-mode preference. onCreate reads the preference and sets up the WebView. onStart builds the
 * HTML page from that flag and loads it each time the activity becomes visible. onDestroy tears
 * the view down. A share menu item saves the visible WebView area to a PNG and offers it through a
 * send chooser.
 */
package com.tordetor.NOAANow;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import unnamed.WebViewClientImpl;
import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

public class UVIndexView extends AppCompatActivity
{
    /**
     * Assigned in onCreate and set to null in onDestroy; onStart and the share handler both depend
     * on it being set.
     */
    public WebView webView;
    /**
     * Read only once, in onCreate, so a preference change shows up only when the activity is
     * recreated.
     */
    public boolean darkMode;

    @Override
    public final boolean dispatchKeyEvent(final KeyEvent event) {
        // Only key-down events are remapped, so the later key-up of a gamepad A or B press passes
        // through unchanged.
        if (event.getAction(  ) != KeyEvent.ACTION_DOWN) {
            return super.dispatchKeyEvent(event);
        }

        // Map gamepad buttons to select and back
        switch (event.getKeyCode(  )) {
            case KeyEvent.KEYCODE_BUTTON_A:
                // Gamepad A is forwarded as a select key-down, so it acts like confirming the
                // focused item.
                return super.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_SELECT));
            case KeyEvent.KEYCODE_BUTTON_B:
                // Both a down and an up back event are sent, so B counts as one complete back
                // press.
                super.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                return super.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            default:
                return super.dispatchKeyEvent(event);
        }
    }


    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        this.setContentView(R.layout.webview);
        // The key "DARK" is missing until set, and then the default false gives the light colours.
        SharedPreferences settings = this.getSharedPreferences("PrefsFile", MODE_PRIVATE);
        darkMode = settings.getBoolean("DARK", false);
        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(false);
        webView.setWebViewClient(new WebViewClientImpl(this, (byte) 5));
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.share, menu);
        return true;
    }


    @Override
    public final void onDestroy() {
        if (webView != null) {
            // The page is swapped for a blank one and loading is stopped before destroy. Clearing
            // the field afterwards prevents later use of a destroyed view.
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }


    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        // Items are matched by their order value, not their id. Order 100 is the share item, and
        // every other item goes to the superclass.
        switch (item.getOrder()) {
            case 100:
                // The capture runs only when external storage reports mounted, even though the
                // file is written to the app's internal files directory.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    try {
                        View view = webView.getRootView();
                        view.setDrawingCacheEnabled(true);
                        Rect rect = new Rect();
                        webView.getGlobalVisibleRect(rect);
                        // The root view's drawing cache covers the window, so it is cropped to the
                        // WebView's place in it. For example, a WebView whose visible rect starts
                        // at top 80 with height 1000 yields rows 80 to 1079.
                        Bitmap webViewDisplay = Bitmap.createBitmap(view.getDrawingCache(), rect.left, rect.top, webView.getWidth(), webView.getHeight());
                        view.setDrawingCacheEnabled(false);
                        File file = new File(this.getFilesDir(), "ForecastNow.png");
                        // try-with-resources closes the stream, and finally recycles the bitmap
                        // even when compress throws.
                        try (BufferedOutputStream ostream = new BufferedOutputStream(new FileOutputStream(file), 8192)) {
                            webViewDisplay.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                            ostream.flush();
                        } finally {
                            webViewDisplay.recycle();
                        }
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // The shared URI appends the same file name written above to the provider
                        // base URI, so the two names must stay in step.
                        String path = DataProvider.CONTENT_URI.toString() + "ForecastNow.png";
                        shareIntent.setType("image/png");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_title));
                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_with)));
                        return true;
                    } catch (Exception ignored) {
                        // Sharing is skipped if the screenshot cannot be saved
                    }
                }
                // Reached when storage is not mounted or when capture, saving or starting the
                // chooser threw.
                return false;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public final void onStart() {
        super.onStart();
        // The two colours swap roles, so text always contrasts with the background.
        String backgroundColor = darkMode ? "#4A4A4A" : "#F9F9F9";
        String textColor = darkMode ? "#F9F9F9" : "#4A4A4A";
        // The img fills the page, and its color rule styles the alt text shown when the GIF fails
        // to load.
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">" +
                "<meta http-equiv=\"cache-control\" content=\"max-age=10\" /><style type=\"text/css\">" +
                "body{margin:0;padding:0;left:0;top:0;width:100%;height:100%;background-color:" +  backgroundColor + ";}" +
                "img{margin:0;padding:0;left:0;top:0;width:100%;height:100%;color:" + textColor + ";}" +
                "#content{height:100%;overflow:scroll;}" +
                "#radarprods{padding:0;margin:0;left:0;top:0;width:100%;height:100%;}</style>" +
                "<link rel=\"stylesheet\" href=\"spinner.css\">" +
                "<script>function adjustImage(){const spinner = document.getElementById(\"spinner\");var image = document.getElementById('uvimage');if(window.innerHeight > window.innerWidth){image.style.height = window.innerHeight + 'px';image.style.width = 'auto';} else {image.style.width = window.innerWidth + 'px';image.style.height = 'auto';}spinner.remove();}</script>" +
                "</head><body><div id=\"content\"><div id=\"radarprods\">" +
                "<img id=\"uvimage\" src=\"https://www.cpc.ncep.noaa.gov/products/stratosphere/uv_index/gif_files/uvi_usa_f1_wmo.gif\" alt=\"UV Index is not curently available\"></div></div><div class=\"spin\" id=\"spinner\"></body></html>";
        // The base URL gives the page an https origin, and the relative spinner.css link resolves
        // against that host.
        webView.loadDataWithBaseURL("https://www.cpc.ncep.noaa.gov", html, "text/html", "UTF-8", null);
    }
}
