/*
 * Shows a marine forecast page in a WebView, but fetches every page itself through the app's
 * shared OkHttp client instead of letting the WebView load it. onCreate applies the theme from the
 * stored dark-mode setting and installs a WebViewClient that sends each link tap back through
 * downloadURLContent. It also shows a spinner that stays up until a page finishes loading.
 * downloadURLContent fetches off the main thread, trims the body to its list or heading section,
 * wraps it in CSS coloured for the theme, and loads it on the UI thread; failures show a themed
 * error page instead. dispatchKeyEvent maps game-controller buttons A and B to select and back.
 */
package com.tordetor.NOAANow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Display a web page in a web view allowing the user to
 * navigate by clicking links in the page.
 *
 */
public class NDBCView extends Activity
{
    private WebView webView;
    private ProgressDialog progress;
    private OkHttpClient httpClient;
    /**
     * Read once in onCreate; it picks both the activity theme and the CSS colours used by every
     * later download.
     */
    private boolean darkModeEnabled = false;

    @Override
    protected void onCreate(Bundle icicle)
    {
        // The theme is set before super.onCreate and setContentView so that the inflated layout
        // picks it up.
        SharedPreferences settings = getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
        darkModeEnabled = settings.getBoolean("DARK", false);
        if (darkModeEnabled) {
            setTheme(R.style.TVThemeDark);
        } else {
            setTheme(R.style.TVTheme);
        }
        super.onCreate(icicle);
        this.setContentView(R.layout.webview);
        Bundle extras = getIntent().getExtras();
        // Early returns leave the layout blank, with webView and httpClient still null.
        if (extras == null)
            return;
        NOAANowApp app = NOAANowApp.getInstance();
        if (app == null)
            return;
        String url = extras.getString("URL");
        String title = extras.getString("TITLE");
        if (title != null)
            this.setTitle(title);
        // downloadURLContent dereferences this client, so it must be assigned before the first
        // fetch below.
        httpClient = app.getOkhttpClient();
        webView = findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for the trimmed forecast page and for the error page alike, so the spinner
                // is cleared either way.
                if (progress != null && progress.isShowing()) 
                    progress.dismiss();
                webView.requestFocus();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only web pages are fetched; a mailto: or tel: link is not followed.
                if (HttpUrl.parse(url) == null)
                    return true;
                // The spinner is shown again for each followed link, because content arrives
                // asynchronously.
                if (progress != null && !progress.isShowing()) 
                    progress.show();
                downloadURLContent(url);
                // Returning true stops the WebView from loading the link itself; the page arrives
                // later through downloadURLContent.
                return true;
            }
        });
        // The dialog is created before the first download, and the callbacks null-check it because
        // they may run before this line.
        progress = new ProgressDialog(this);
        progress.setMessage("Loading...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.show();
        downloadURLContent(url);
    }

    @Override
    protected void onPause() 
    {
        super.onPause();
        // Closes the spinner when the activity leaves the foreground; the next link tap shows it
        // again.
        if (progress != null && progress.isShowing())
            progress.dismiss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) 
    {
        // Only key-down events are remapped; key-up and other actions pass through unchanged.
        if (event.getAction() != KeyEvent.ACTION_DOWN)
            return super.dispatchKeyEvent(event);
        switch (event.getKeyCode())
        {
            case KeyEvent.KEYCODE_BUTTON_A:
                // The original A press is swallowed and replaced by a select key-down.
                return super.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_SELECT));
            case KeyEvent.KEYCODE_BUTTON_B:
                // B becomes a complete back press, down then up, so that back handling that waits
                // for key-up still fires.
                super.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                return super.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        return super.dispatchKeyEvent(event);
    }
    
    private void downloadURLContent(String urltext)
    {
        // The colours are computed per call and captured by the callbacks below, so they match the
        // current theme setting.
        String bgColor = darkModeEnabled ? "#4A4A4A" : "#F9F9F9";
        String textColor = darkModeEnabled ? "#F9F9F9" : "#4A4A4A";
        String headerColor = darkModeEnabled ? "#A3C1AD" : "#4A4A4A";
        // The activity is taken from this reference when the callback object is built, and both
        // callbacks return early if it was null.
        WeakReference<NDBCView> weakActivity = new WeakReference<>(this);
        Request request = new Request.Builder()
                .url(urltext)
                .build();
        // enqueue runs the callbacks on an OkHttp worker thread, so each WebView call is posted
        // with runOnUiThread.
        httpClient.newCall(request)
                .enqueue(new Callback()
        {
            final NDBCView activity = weakActivity.get();
            
            @Override
            public void onFailure(Call call, IOException e)
            {
                if (activity == null)
                    return;
                runOnUiThread(() ->
                {
                    String result = "<!DOCTYPE html><html><head>" +
                                    "<style type=\"text/css\">" +
                                    "body{font-size:100%;line-height:1.25em;background-color:" + bgColor + ";}" +
                                    "h2{text-align:center;font-family:\"Droid Sans\",sans-serif;font-weight:bold;font-size:1.25em;color:" + textColor + ";}" +
                                    "</style></head><body><h2>Marine forecast is not available.<br />Please try again later.</h2></body></html>";
                    webView.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                if (activity == null)
                    return;
                try
                {
                    // The whole body is read into memory; an exception here or in the slicing ends
                    // in the catch block's error page.
                    String input = response.body().string();
                    StringBuilder sb = new StringBuilder();
                    sb.append("<!DOCTYPE html><html><head>");
                    sb.append("<meta charset=\"utf-8\"><style type=\"text/css\">");
                    sb.append("body{left:1%;width:98%;font-size:100%;line-height:1.25em;background-color:").append(bgColor).append(";}");
                    sb.append("h1{width:100%;font-family:\"Droid Sans\",sans-serif;font-size:1.25em;font-weight:bold;color:").append(textColor).append(";}");
                    sb.append("h2{font-family:\"Droid Sans\",sans-serif;font-size:1.25em;font-weight:bold;color:").append(headerColor).append(";}");
                    sb.append("p{width:100%;font-family:\"Droid Serif\",serif;font-size:1em;color:").append(textColor).append(";}");
                    sb.append("ul{max-width:100%;font-family:\"Droid Sans\",sans-serif;font-size:1.25em;}");
                    sb.append("li{margin:1.5em 0;color:").append(headerColor).append(";}");
                    sb.append("a{color:").append(textColor).append(";}");
                    sb.append("</style></head><body>");
                    int max = input.length();
                    // Content starts at the first list, or at the first heading when there is no list
                    int min = input.indexOf("<ul");
                    // A result of -1 (not found) and a match at index 0 both fall back to the
                    // first heading.
                    if (min <= 0)
                        min = input.indexOf("<h1");
                    // When neither tag is found, the raw page is loaded as is, without the added
                    // styles.
                    if (min > 0) 
                    {
                        int idx = input.indexOf("</ul>", min);
                        if (idx > 0)
                        {
                            // Adding 5 keeps the closing tag itself; for example, "</ul>" at index
                            // 500 gives max 505.
                            max = idx + 5;
                        }
                        else if ((idx = input.indexOf("<form ", min)) > 0)
                        {
                            // Without a closing list tag, the slice ends three characters before
                            // the first form tag after min.
                            max = idx - 3;
                        }
                        // If the end is not past the start, only the style header and the opening
                        // body tag are loaded.
                        if (max > min)
                        {
                            sb.append(input.substring(min, max));
                            // Closing tags are added only when the slice stopped short of the
                            // input's end.
                            if (max < input.length())
                                sb.append("</body></html>");
                        }
                        input = sb.toString();
                    }
                    final String content = input;
                    // The NDBC mobile base URL resolves relative links, so
                    // shouldOverrideUrlLoading receives absolute URLs that HttpUrl.parse accepts.
                    runOnUiThread(() -> { webView.loadDataWithBaseURL("https://www.ndbc.noaa.gov/mobile/", content, "text/html", "UTF-8", null); });
                }
                catch (final Exception e)
                {
                    runOnUiThread(() ->
                    {
                        String result = "<!DOCTYPE html><html><head>" +
                                        "<style type=\"text/css\">" +
                                        "body{font-size:100%;line-height:1.25em;background-color:" + bgColor + ";}" +
                                        "h2{text-align:center;font-family:\"Droid Sans\",sans-serif;font-weight:bold;font-size:1.25em;color:" + textColor + ";}" +
                                        "</style></head><body><h2>Marine forecast is not available.<br />Please try again later.</h2></body></html>";
                       webView.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
                    });
                }
            }
        });
    }
}
