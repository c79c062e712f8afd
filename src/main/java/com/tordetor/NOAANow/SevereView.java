/*
 * Shows one severe-weather item whose HTML summary arrives in the SUMMARY extra. The summary is
 * rebuilt into a page colored for dark or light mode from the DARK preference. The WebView first
 * shows a loading asset, then the generated page is loaded over it in the same onCreate call. The
 * image is switched from a thumbnail to the full-size file, any <pre> block is kept, and otherwise
 * the whole summary is wrapped in <p>. With no summary, a fixed "not available" page is shown. The
 * share menu sends the URL extra as plain text.
 */
package com.tordetor.NOAANow;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import unnamed.LoadingWebViewClient;
import androidx.activity.EdgeToEdge;

public class SevereView extends AppCompatActivity
{
    public WebView webView;
    /**
     * Read in onCreate and used again only by the share action.
     */
    public String url;

    @Override
    public final void onDestroy()
    {
        if (webView != null)
        {
            // The page is blanked and stopped before destroy, and the field is then nulled so the
            // check above skips a second teardown.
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
        // Without extras nothing is loaded into the WebView and url stays null.
        if (extras == null)
            return;

        SharedPreferences sharedPref = getSharedPreferences("PrefsFile", MODE_PRIVATE);
        boolean darkMode = sharedPref.getBoolean("DARK", false);

        url = extras.getString("URL");
        String summary = extras.getString("SUMMARY");

        webView = findViewById(R.id.webview);
        webView.setWebViewClient(new LoadingWebViewClient((byte) 1));
        // loadDataWithBaseURL below is issued later in this same method, so it supersedes this
        // asset. The loading page shows at most briefly.
        if (darkMode)
            webView.loadUrl("file:///android_asset/loading_dark.html");
        else
            webView.loadUrl("file:///android_asset/loading.html");

        final String backgroundColor = darkMode ? "#4A4A4A" : "#F9F9F9";
        final String textColor = darkMode ? "#F9F9F9" : "#4A4A4A";

        if (summary != null) {
            StringBuilder html = new StringBuilder();

            // The viewport meta turns off user zooming. The font face points at a bundled asset.
            html.append("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,maximum-scale=1.0,user-scalable=no\"><style type=\"text/css\">");
            html.append("@font-face{font-family:veramono;src:url(\"file:///android_asset/VeraMono-Bold.ttf\");font-weight:bold;}");
            html.append("body{font-family:veramono;font-size:100%;line-height:1.25em;background-color:").append(backgroundColor).append(";}");
            html.append("img{display:block;max-width:100%;height:auto;margin:0 auto;}");
            html.append("pre{text-align:center;white-space:pre-wrap;overflow:hidden;font-family:veramono;font-size:1em;color:").append(textColor).append(";}");
            html.append("p{text-align:center;font-family:\"Droid Sans\",sans-serif;font-weight:bold;font-size:1em;color:");
            html.append(textColor).append(";}");
            html.append("a{max-width:95%;word-wrap:break-word;text-decoration:none;color:").append(textColor).append(";-webkit-tap-highlight-color:").append(textColor).append(";}");
            html.append("</style></head><body>");

            // Swap the thumbnail image for the full-size one and keep the <img> tag up to its file name
            int imgStart = summary.indexOf("<img");
            int imgEnd = 0;
            // indexOf gives 0 for a tag at the very start, so only a tag after index 0 is handled.
            // When the test fails, imgEnd stays 0 and the <pre>/<p> handling below still runs.
            if (imgStart > 0) {
                imgEnd = summary.indexOf("_sm.gif");
                if (imgEnd <= 0) {
                    imgEnd = summary.indexOf("_thumb.gif");
                    if (imgEnd <= 0) {
                        imgEnd = summary.indexOf("_small.png");
                        if (imgEnd <= 0) {
                            imgEnd = summary.indexOf("_sm.png");
                            if (imgEnd <= 0) {
                                imgEnd = summary.indexOf(".gif");
                                if (imgEnd > 0) {
                                    imgEnd += 5;
                                } else {
                                    // No known image suffix was found, so everything from the tag
                                    // on is appended. imgEnd -1 then suppresses both the <pre> and
                                    // <p> branches.
                                    html.append(summary.substring(imgStart));
                                    imgEnd = -1;
                                }
                            } else {
                                summary = summary.replace("_sm.png", ".png");
                                imgEnd += 5;
                            }
                        } else {
                            summary = summary.replace("_small.png", ".png");
                            imgEnd += 5;
                        }
                    } else {
                        summary = summary.replace("_thumb.gif", ".gif");
                        imgEnd += 5;
                    }
                } else {
                    // replace affects every occurrence, and the shorter ".gif" now starts at the
                    // old index. For x<img src="a_sm.gif"> the index moves 12 → 17, so
                    // substring(1,17) is <img src="a.gif" and "><br>" closes the tag. The same +5
                    // covers each suffix branch.
                    summary = summary.replace("_sm.gif", ".gif");
                    imgEnd += 5;
                }

                // Fails when the suffix occurs before the tag; the image is then left out.
                if (imgEnd > imgStart) {
                    html.append(summary.substring(imgStart, imgEnd));
                    html.append("><br>");
                }
            }

            int preStart;
            // preEnd + 6 includes the six characters of "</pre>". If the closing tag is missing,
            // the rest of the summary is appended.
            if (imgEnd != -1 && ((preStart = summary.indexOf("<pre")) > 0)) {
                int preEnd = summary.indexOf("</pre");
                if (preEnd > 0 && preEnd > preStart) {
                    html.append(summary.substring(preStart, preEnd + 6));
                } else {
                    html.append(summary.substring(preStart));
                }
            } else if (imgEnd != -1) {
                // With no <pre> block, the whole summary is wrapped in one centered paragraph.
                html.append("<p>");
                html.append(summary);
                html.append("</p>");
            }

            html.append("</body></html>");
            // A null base URL makes WebView use about:blank as the page's origin.
            webView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
        } else {
            StringBuilder html = new StringBuilder();
            html.append("<!DOCTYPE html><html><head><style type=\"text/css\">");
            html.append("body{font-size:100%;line-height:1.25em;background-color:").append(backgroundColor).append(";}");
            html.append("h2{text-align:center;font-family:\"Droid Sans\",sans-serif;font-weight:bold;font-size:1em;color:");
            html.append(textColor).append(";}");
            html.append("</style></head><body>");
            html.append("<h2>The information is not currently available.<br />Please try again later.</h2>");
            html.append("</body></html>");
            webView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.share, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // The url field is added after the fixed prefix. createChooser shows the app picker
            // every time.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Posted from #NOAANow. " + url);
            startActivity(Intent.createChooser(sendIntent, "Share with..."));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
