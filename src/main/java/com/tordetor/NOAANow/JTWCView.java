/*
 * Shows one image from the intent's URL in a WebView and offers a screenshot share from the action
 * bar. onCreate picks the theme as HimawariView does and builds an HTML page whose colors follow
 * dark mode and whose adjustImage() script fits the image to the window. A progress dialog stays
 * up until the page finishes loading. Then the WebViewClient runs the script, closes the dialog
 * and focuses the WebView. Sharing captures the WebView's area, writes it as a PNG to the app's
 * files directory on a worker thread, and offers it through a content URI in a chooser.
 */
package com.tordetor.NOAANow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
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

@SuppressLint("SetJavaScriptEnabled")
public class JTWCView extends Activity {

    private WebView webView;
    private ProgressDialog progress;
    private boolean isTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean darkModeEnabled;

        SharedPreferences prefs = getSharedPreferences("PrefsFile", MODE_PRIVATE);
        darkModeEnabled = prefs.getBoolean("DARK", false);

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        String backgroundColor;
        String textColor;
        if (uiModeManager != null) {
            // Same TV test as HimawariView: an Amazon model containing AFT, or television UI mode.
            isTV = (android.os.Build.MANUFACTURER.equals("Amazon") && android.os.Build.MODEL.contains("AFT")) || (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
            if (isTV && darkModeEnabled) {
                setTheme(R.style.TVThemeDark);
            }
            else if (isTV) {
                setTheme(R.style.TVTheme);
            }
            else if (darkModeEnabled) {
                setTheme(R.style.AppThemeDark);
            }
        }

        // These colors go into the generated HTML as the body background and the img color, which
        // styles the alt text when the image does not load.
        if (darkModeEnabled) {
            backgroundColor = "#4A4A4A";
            textColor = "#F9F9F9";
        }
        else {
            backgroundColor = "#F9F9F9";
            textColor = "#4A4A4A";
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        Bundle extras = getIntent().getExtras();
        // Without extras, the WebView is never set up and no dialog is created; the null check in
        // onPause covers that.
        if (extras == null) {
            return;
        }
        // TITLE is read only as a string here, with no fallback to a resource id.
        setTitle(extras.getString("TITLE"));

        // A missing URL becomes an empty src attribute rather than a null.
        String imageURL = extras.getString("URL", "");
        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // adjustImage() runs in the loaded page. In a portrait window the image height is
                // set to innerHeight and its width follows the aspect ratio; otherwise the width
                // is set to innerWidth. For example, a 400 by 800 window gives an image 800px
                // high.
                webView.loadUrl("javascript:adjustImage();");
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                webView.requestFocus();
            }
        });
        progress = new ProgressDialog(this);
        progress.setMessage("Loading...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.show();

        String htmlData = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><style type=\"text/css\">body{margin:0;padding:0;left:0;top:0;width:100%;height:100%;background-color:" + backgroundColor + ";}img{margin:0;padding:0;left:0;top:0;width:100%;height:100%;color:" + textColor + ";}#content{height:100%;overflow:scroll;}#radarprods{padding:0;margin:0;left:0;top:0;width:100%;height:100%;}</style><script>function adjustImage(){var image = document.getElementById('uvimage');if(window.innerHeight > window.innerWidth){image.style.height = window.innerHeight + 'px';image.style.width = 'auto';} else {image.style.width = window.innerWidth + 'px';image.style.height = 'auto';}}</script></head><body><div id=\"content\"><div id=\"radarprods\"><img id=\"uvimage\" src=\"" + imageURL + "\" alt=\"That outlook is not currently available. Please try again later.\"></div></div></body></html>";
        // With a null base URL, imageURL is used exactly as given in the src attribute.
        webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is closed on pause and is not shown again on resume.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    // We need to override the handling of KeyEvent so that the TV remote back button works properly
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // B and BACK call finish() and then still pass the original event on to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN ) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BUTTON_A:
                    return super.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_SELECT));
                case KeyEvent.KEYCODE_BUTTON_B:
                    finish();
                    break;
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // On TV no menu is inflated, so there is no share item.
        if (isTV) {
            return true;
        }
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            // Sharing goes ahead only when external storage reports mounted. Otherwise, or on any
            // exception during capture, the method returns false.
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                try {
                    View rootView = webView.getRootView();
                    // The root view's drawing cache holds the whole window. The crop starts at the
                    // WebView's visible top-left corner and spans the WebView's full width and
                    // height.
                    rootView.setDrawingCacheEnabled(true);
                    Rect rect = new Rect();
                    webView.getGlobalVisibleRect(rect);
                    final Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache(), rect.left, rect.top, webView.getWidth(), webView.getHeight());
                    rootView.setDrawingCacheEnabled(false);

                    File imageFile = new File(this.getFilesDir(), "NOAANow.png");
                    // Compression and writing happen on a separate thread and overwrite any
                    // earlier NOAANow.png in the files directory.
                    Thread saveImage = new Thread(() -> {
                        try (FileOutputStream out = new FileOutputStream(imageFile);
                             BufferedOutputStream bos = new BufferedOutputStream(out, 8192)) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                            bos.flush();
                        } catch (Exception e) {
                            // A failed save is ignored; the share still goes ahead.
                        }
                    });
                    saveImage.start();

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    // The file name is appended to the string form of CONTENT_URI with no
                    // separator added.
                    String path = DataProvider.CONTENT_URI.toString() + "NOAANow.png";
                    sendIntent.setType("image/png");
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_title));
                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_with)));
                    return true;
                }
                catch (Exception e) {
                    // Do nothing for now.
                }
            }
            return false;
        }
        return super.onOptionsItemSelected(item);
    }
}
