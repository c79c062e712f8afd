/*
 * Fetches the image named by the URL extra and shows it in a themed HTML page headed by the TITLE
 * extra, with screenshot sharing. onCreate checks the URL with HttpUrl, shows a loading asset and
 * builds the start of an HTML document in a StringBuilder: styles, the heading and an opened img
 * tag. It hands that builder, the colours, the WebView settings and the activity to an OverlayHost
 * callback and enqueues a request on the app's shared client. Sharing works as in ForecastView,
 * but the share item is matched by its R.id.share id. onDestroy blanks and destroys the WebView.
 */
package com.tordetor.NOAANow;

import android.content.Intent;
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

import java.io.File;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import unnamed.BitmapSaver;
import unnamed.InsetsListener;
import unnamed.OverlayHost;
import androidx.activity.EdgeToEdge;

public class ImageView extends AppCompatActivity {
    public WebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.webview);
        // Window insets for the main view are handled by an InsetsListener with tag 16.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), new InsetsListener((byte) 16));

        final Bundle intentExtras = getIntent().getExtras();
        if (intentExtras == null) {
            return;
        }

        final boolean isDarkMode = getSharedPreferences("PrefsFile", MODE_PRIVATE).getBoolean("DARK", false);
        // A missing URL becomes "", which HttpUrl.get also rejects, so it ends at the null check
        // below.
        final String url = intentExtras.getString("URL", "");
        final String title = intentExtras.getString("TITLE");

        HttpUrl endpoint = null;
        try {
            // A malformed URL throws IllegalArgumentException, and the activity stays on the bare
            // layout.
            endpoint = HttpUrl.get(url);
        } catch (IllegalArgumentException e) {
            // Invalid URL.
        }
        // endpoint is null only when parsing threw. This and the other early returns leave webView
        // null, which onDestroy checks for.
        if (endpoint == null) {
            return;
        }

        final NOAANowApp application = NOAANowApp.instance;
        if (application == null) {
            return;
        }

        // The shared client is used unchanged, with its own timeouts, unlike GOESView, which
        // derives a client with 20-second timeouts.
        final OkHttpClient httpClient = application.getHttpClient();

        webView = findViewById(R.id.webview);

        // Configure WebView.
        final WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        String backgroundColor, textColor;
        // The two modes swap one colour pair: dark uses #4A4A4A background with #F9F9F9 text,
        // light the reverse. The same pair is handed to the callback.
        if (isDarkMode) {
            webView.loadUrl("file:///android_asset/loading_dark.html");
            backgroundColor = "#4A4A4A";
            textColor = "#F9F9F9";
        }
        else {
            webView.loadUrl("file:///android_asset/loading.html");
            backgroundColor = "#F9F9F9";
            textColor = "#4A4A4A";
        }

        // Create style code.
        final StringBuilder html = new StringBuilder();
        // One text colour is applied to headings, paragraphs, image alt text, links and the tap
        // highlight.
        html.append("<!DOCTYPE html><html><head><style type=\"text/css\">body{font-size:100%;line-height:1.25em;background-color:");
        html.append(backgroundColor);
        html.append(";}h1{min-width:100%;font-family:\"Droid Sans\",sans-serif;font-size:1.1em;font-weight:bold;color:");
        html.append(textColor);
        html.append(";}p{min-width:100%;font-family:\"Droid Serif\",serif;font-size:1.0em;color:");
        html.append(textColor);
        html.append(";}img{display:block;max-width:95%;height:auto;margin:0 auto;color:");
        html.append(textColor);
        html.append(";}a{max-width:95%;word-wrap:break-word;text-decoration:none;color:");
        html.append(textColor);
        html.append(";-webkit-tap-highlight-color:");
        html.append(textColor);
        html.append(";}</style></head><body>");

        // Title tag.
        html.append("<h1>");
        // A missing TITLE extra is null, and StringBuilder appends it as the text "null".
        html.append(title);
        html.append("</h1>");

        // Body tag.
        html.append("<img ");

        // Create HTTP request.
        Request.Builder builder = new Request.Builder();
        builder.url(endpoint);
        Request request = builder.build();
        Call httpCall = httpClient.newCall(request);
        OverlayHost callback = new OverlayHost();
        // Every callback field is set before enqueue, so the values are in place before the
        // request can complete on OkHttp's thread.
        callback.backgroundColor = backgroundColor;
        callback.textColor = textColor;
        callback.html = html;
        callback.webSettings = webSettings;
        callback.activity = this;
        // Both activity and owner refer to this activity.
        callback.owner = this;
        httpCall.enqueue(callback);
    }

    // Initialize the action bar.
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.share, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.share) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                try {
                    View view = webView.getRootView();
                    view.setDrawingCacheEnabled(true);

                    Rect r = new Rect();
                    webView.getGlobalVisibleRect(r);

                    // Same crop as in ForecastView: the WebView's on-screen origin inside the root
                    // cache, at full WebView size. A rectangle beyond the cache makes createBitmap
                    // throw, and the catch returns false.
                    Bitmap b = Bitmap.createBitmap(view.getDrawingCache(), r.left, r.top, webView.getWidth(), webView.getHeight());
                    view.setDrawingCacheEnabled(false);
                    File file = new File(getFilesDir(), "NOAANow.png");
                    // A BitmapSaver on a new thread receives the file, the bitmap and tag 2.
                    new Thread(new BitmapSaver(file, b, (byte) 2)).start();

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // CONTENT_URI's string must end in a path separator, since the file name is
                    // appended directly.
                    String basePath = DataProvider.CONTENT_URI.toString();
                    String dataPath = file.getName();
                    String imagePath = basePath + dataPath;
                    intent.setType("image/png");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
                    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_title));
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_with)));
                    return true;
                } catch (Exception e) {
                    // Any exception, including a null webView after an early return in onCreate,
                    // reports the item as unhandled.
                    return false;
                }
            }
        }
        else {
            return super.onOptionsItemSelected(item);
        }
        // Reached only when external storage is not mounted.
        return false;
    }
}
