package com.tordetor.NOAANow;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import unnamed.LoadingWebViewClient;

/**
 * Shows one item of a hurricane basin feed (CYCLONEBASIN 2, 3, 4 or 8): its summary as a styled
 * page with full-size images, or the linked page when the item has no summary, and offers sharing
 * of the link.
 */
public class CycloneView extends AppCompatActivity
{
    // Thumbnail endings in the summaries, each followed by the ending of its full-size image
    private static final String[] FULL_SIZE = {"_sm2.png", ".png", "_sm.png", ".png", "_sm.gif", ".gif", "_thumb.gif", ".gif"};

    public WebView webView;
    public String url;

    @Override
    public final void onDestroy()
    {
        if (webView != null)
        {
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);

        setContentView(R.layout.webview);

        Bundle extras = getIntent().getExtras();
        if (extras == null)
            return;

        boolean darkMode = getSharedPreferences("PrefsFile", MODE_PRIVATE).getBoolean("DARK", false);

        url = extras.getString("URL");
        String summary = extras.getString("SUMMARY");
        boolean summaryLink = extras.getBoolean("SUMMARYLINK");
        int basin = extras.getInt("CYCLONEBASIN");

        webView = findViewById(R.id.webview);
        webView.setWebViewClient(new LoadingWebViewClient((byte) 1));
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        if (darkMode)
            webView.loadUrl("file:///android_asset/loading_dark.html");
        else
            webView.loadUrl("file:///android_asset/loading.html");

        final String backgroundColor = darkMode ? "#4A4A4A" : "#F9F9F9";
        final String textColor = darkMode ? "#F9F9F9" : "#4A4A4A";

        if (summary == null && url != null) {
            webView.loadUrl(url);
            return;
        }

        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0\"><style type=\"text/css\">");
        html.append("@font-face{font-family:veramono;src:url(\"file:///android_asset/VeraMono-Bold.ttf\");font-weight:bold;}");
        html.append("body{font-size:100%;line-height:1.25em;background-color:").append(backgroundColor).append(";}");
        html.append("img{display:block;max-width:100%;height:auto;margin:0 auto;}");
        html.append("pre{white-space:pre-wrap;font-family:veramono;font-size:1em;color:").append(textColor).append(";}");
        html.append("p,h2{text-align:center;font-family:\"Droid Sans\",sans-serif;font-weight:bold;font-size:1em;color:").append(textColor).append(";}");
        html.append("a{max-width:95%;word-wrap:break-word;text-decoration:none;color:").append(textColor).append(";}");
        html.append("</style></head><body>");
        if (summary != null) {
            for (int i = 0; i < FULL_SIZE.length; i += 2)
                summary = summary.replace(FULL_SIZE[i], FULL_SIZE[i + 1]);
            // A summary with a link keeps its anchors, so a tap on its image opens the linked
            // page here. Preformatted text keeps its pre block; other text is a centred paragraph.
            if (summaryLink || summary.contains("<pre"))
                html.append(summary);
            else
                html.append("<p>").append(summary).append("</p>");
        } else {
            // The "no data" row of an empty basin has neither summary nor link.
            html.append("<h2>").append(getString(basin == 8 ? R.string.nodata_es : R.string.nodata)).append("</h2>");
        }
        html.append("</body></html>");
        webView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.share, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Posted from #NOAANow. " + url);
            startActivity(Intent.createChooser(sendIntent, "Share with..."));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
