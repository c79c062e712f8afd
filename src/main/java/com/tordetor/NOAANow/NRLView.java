/*
 * Shows a single storm image from a remote page inside a local HTML template. onCreate loads a
 * dark or light template asset into the WebView and, at the same time, requests the page given in
 * the URL extra through the app's shared OkHttp client. The response is scanned for the first
 * image_archives/...gif path, which becomes an absolute URL passed to the template's loadradar
 * JavaScript function. Because the page load and the download can finish in either order, the
 * htmlLoaded and dataLoaded flags let whichever finishes second make that call. A share menu item
 * saves a screenshot of the WebView and offers it to other apps.
 */
package com.tordetor.NOAANow;

import android.app.Activity;
import android.content.Context;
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
import android.webkit.WebViewClient;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NRLView extends Activity {
    /**
     * Set by onPageFinished; together with dataLoaded it decides which callback calls loadradar.
     */
    private boolean htmlLoaded = false;
    private boolean darkModeEnabled;
    private boolean dataLoaded = false;
    /**
     * Absolute image URL, already escaped for a single-quoted JavaScript string; set only once the
     * response has been scanned successfully.
     */
    private String imageURL;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview);
        Bundle extras = getIntent().getExtras();
        // Without extras or the app instance the activity shows only its empty layout and makes no
        // request.
        if (extras == null)
            return;

        NOAANowApp app = NOAANowApp.getInstance();
        if(app == null)
            return;
        String urlString = extras.getString("URL", "");
        String title = extras.getString("TITLE", "");
        if(title != null)
            setTitle(title);

        SharedPreferences settings = getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
        // Chooses both the template asset and the colors of the error page.
        darkModeEnabled = settings.getBoolean("DARK", false);

        OkHttpClient httpClient = app.getOkhttpClient();

        webView = findViewById(R.id.webview);

        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // JavaScript must be on for the loadradar call injected through javascript: URLs.
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                htmlLoaded = true;
                if(dataLoaded) {
                    // The download already finished, so the image is loaded now that the template
                    // and its function exist.
                    runOnUiThread(() -> webView.loadUrl("javascript:loadradar('" + imageURL + "');"));
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from navigating away from the template when a
                // link is followed.
                return true;
            }});

        if(darkModeEnabled) {
            webView.loadUrl("file:///android_asset/radarstatic_dark.html");
        }
        else {
            webView.loadUrl("file:///android_asset/radarstatic.html");
        }

        // The network callbacks hold the activity only weakly and do nothing once it has been
        // collected.
        final WeakReference<NRLView> weakActivity = new WeakReference<>(this);

        final Request request = new Request.Builder()
                .url(urlString)
                .build();

        final Call call = httpClient.newCall(request);

        // Callbacks run on an OkHttp worker thread, so all WebView work is posted with
        // runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                NRLView nrlView = weakActivity.get();
                if(nrlView != null) {
                    runOnUiThread(() -> {

                        // Same unavailable message as showWarning, colored for the current theme.
                        String htmlString = "<!DOCTYPE html><html><head>" +
                                "<style type=\"text/css\">" +
                                "body{font-size:100%;line-height:1.25em;background-color:" + (darkModeEnabled ? "#4A4A4A" : "#F9F9F9") + ";}" +
                                "h2{text-align:center;font-family:\"Droid Sans\",sans-serif;font-weight:bold;font-size:1.25em;color:" + (darkModeEnabled ? "#F9F9F9" : "#4A4A4A") + ";}" +
                                "</style>" +
                                "</head><body><h2>The information is currently unavailable.<br />Please try again later.</h2></body></html>";

                        webView.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);

                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                NRLView nrlView = weakActivity.get();
                if(nrlView != null) {
                    try {
                        String responseData = response.body().string();
                        // Only a match after the first character counts; a match at index 0 is
                        // handled like -1.
                        int startIndex = responseData.indexOf("image_archives/");
                        if(startIndex > 0) {
                            int endIndex = responseData.indexOf(".gif", startIndex);
                            if(endIndex > 0) {
                                // Length of extension plus period.
                                endIndex += 4;
                                if(endIndex > startIndex) {
                                    // Example: for text containing image_archives/abc.gif the
                                    // substring runs from the i of image_archives through the f of
                                    // .gif. Backslashes are doubled before quotes are escaped,
                                    // because the reverse order would also double the backslash
                                    // placed in front of each quote.
                                    String gifURL = responseData.substring(startIndex, endIndex);
                                    // Escaped for use inside a single-quoted JavaScript string.
                                    imageURL = ("https://www.nrlmry.navy.mil/atcf_web/" + gifURL)
                                            .replace("\\", "\\\\").replace("'", "\\'");
                                    // If the template has not finished loading yet, onPageFinished
                                    // makes the loadradar call once it does.
                                    dataLoaded = true;
                                    if(htmlLoaded) {
                                        runOnUiThread(() -> webView.loadUrl("javascript:loadradar('" + imageURL + "');"));
                                    }
                                }
                            }
                            else {
                                // The path prefix was found but no .gif follows it.
                                runOnUiThread(nrlView::showWarning);
                            }
                        }
                        else {
                            runOnUiThread(nrlView::showWarning);
                        }
                    } catch (Exception ex) {
                        // Any exception while reading or scanning the body, including a missing
                        // body, shows the warning instead of an image.
                        runOnUiThread(nrlView::showWarning);
                    }
                }
            }
        });
    }

    /**
     * Replaces the WebView content with a themed unavailable message; must run on the UI thread.
     */
    private void showWarning() {
        String htmlString = "<!DOCTYPE html><html><head>" +
                "<style type=\"text/css\">" +
                "body{font-size:100%;line-height:1.25em;background-color:" + (darkModeEnabled ? "#4A4A4A" : "#F9F9F9") + ";}" +
                "h2{text-align:center;font-family:\"Droid Sans\",sans-serif;font-weight:bold;font-size:1.25em;color:" + (darkModeEnabled ? "#F9F9F9" : "#4A4A4A") + ";}" +
                "</style>" +
                "</head><body><h2>The information is currently unavailable.<br />Please try again later.</h2></body></html>";

        webView.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Maps gamepad A to SELECT and B to a BACK press on key-down only. Key-up events and other
        // keys pass through unchanged.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch (event.getKeyCode())
            {
                case KeyEvent.KEYCODE_BUTTON_A:
                    return super.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_SELECT));
                case KeyEvent.KEYCODE_BUTTON_B:
                    // A full down and up pair is sent because the activity's default back handling
                    // completes on key-up.
                    super.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    return super.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if(itemId == R.id.share) {

            // Sharing returns false unless external storage reports MEDIA_MOUNTED.
            String state = Environment.getExternalStorageState();
            if(Environment.MEDIA_MOUNTED.equals(state)) {
                try {
                    View rootView = webView.getRootView();
                    // The drawing cache holds the whole window, and the bitmap is cut to the
                    // WebView's on-screen rectangle. Example: a 1080x1600 WebView whose top is at
                    // 200 yields a 1080x1600 bitmap starting at row 200 of the window.
                    rootView.setDrawingCacheEnabled(true);

                    Rect location = new Rect();
                    webView.getGlobalVisibleRect(location);
                    Bitmap bm = Bitmap.createBitmap(rootView.getDrawingCache(),
                            location.left,
                            location.top,
                            webView.getWidth(),
                            webView.getHeight());
                    rootView.setDrawingCacheEnabled(false);

                    // Always written under the same name in the app files directory, so each share
                    // overwrites the previous image.
                    File file = new File(this.getFilesDir(), "NOAANow.png");

                    // PNG encoding and the file write run off the UI thread.
                    Thread thread = new Thread(() -> {
                        try (FileOutputStream fos = new FileOutputStream(file); BufferedOutputStream out = new BufferedOutputStream(fos, 8*1024)) {
                            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                        } catch (Exception e) {
                            // No action to take.
                        }
                    });

                    thread.start();

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    // The image is offered through DataProvider's content URI, with the file name
                    // appended to the base URI, rather than as a file path.
                    String fileUri = DataProvider.CONTENT_URI.toString() + "NOAANow.png";

                    sendIntent.setType("image/png");
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(fileUri));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_title));
                    this.startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_with)));
                    return true;
                } catch (Exception ex) {
                    // Any failure while capturing or starting the chooser reports the item as not
                    // handled.
                    return false;
                }
            }

            return false;
        }

        return super.onOptionsItemSelected(item);
    }
}
