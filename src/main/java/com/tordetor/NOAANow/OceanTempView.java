/*
 * Shows the daily sea-surface temperature map in a WebView by wrapping the remote image in a small
 * HTML page coloured for light or dark mode. onCreate reads the DARK preference, configures the
 * view, builds the page with the image, a credit line and a spinner, and loads it with the image's
 * address as the base URL. onDestroy releases the view.
 */
package com.tordetor.NOAANow;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import unnamed.InsetsListener;
import androidx.activity.EdgeToEdge;
import unnamed.WebViewClientImpl;

public class OceanTempView extends AppCompatActivity {

    public static final int defaultFlag = 0;

    public WebView webView = null;
    public boolean darkMode;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);
        setContentView(R.layout.webview);

        final View mainView = findViewById(R.id.main);
        final InsetsListener listener = new InsetsListener((byte) 21);
        ViewCompat.setOnApplyWindowInsetsListener(mainView, listener);

        this.setTitle(R.string.ocean_temp);

        final SharedPreferences prefs = getSharedPreferences("PrefsFile", MODE_PRIVATE);
        // Read from the same PrefsFile store and DARK key as the other viewers, so all screens
        // follow one setting.
        darkMode = prefs.getBoolean("DARK", false);

        // create wv
        webView = this.findViewById(R.id.webview);
        final WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClientImpl(this, (byte) 1));

        // The two colours swap with the mode: dark mode gives a #4A4A4A background with #F9F9F9
        // text, and light mode the reverse. textColor styles the image's alt text, which shows
        // when the image can't load.
        final String backgroundColor = darkMode ? "#4A4A4A" : "#F9F9F9";
        final String textColor = darkMode ? "#F9F9F9" : "#4A4A4A";
        final String url = "https://psl.noaa.gov/map/images/sst/sst.daily.gif";
        // adjustImage fits the image to the longer side of the window and then removes the
        // spinner. In portrait it sets the height to the window height with automatic width;
        // otherwise it sets the width. Example: a 1080×2000 viewport gives the image a height of
        // 2000px.
        final String data = "<!DOCTYPE html>" +
            "<html>" +
                "<head>" +
                    "<meta charset=\"utf-8\">" +
                    "<style type=\"text/css\">" +
                        "body{margin:0;padding:0;left:0;top:0;width:100%;height:100%;background-color:" + backgroundColor + ";}" +
                        "img{margin:0;padding:0;left:0;top:0;width:100%;height:100%;color:" + textColor + ";}" +
                        "#content{height:100%;overflow:scroll;}" +
                        "#radarprods{padding:0;margin:0;left:0;top:0;width:100%;height:100%;}" +
                    "</style>" +
                    "<link rel=\"stylesheet\" href=\"spinner.css\">" +
                    "<script>" +
                        "function adjustImage(){" +
                            "const spinner = document.getElementById(\"spinner\");" +
                            "var image = document.getElementById('uvimage');" +
                            "if(window.innerHeight > window.innerWidth){" +
                                "image.style.height = window.innerHeight + 'px';" +
                                "image.style.width = 'auto';" +
                            "} else {" +
                                "image.style.width = window.innerWidth + 'px';" +
                                "image.style.height = 'auto';" +
                            "}" +
                            "spinner.remove();" +
                        "}" +
                    "</script>" +
                "</head>" +
                "<body>" +
                    "<div id=\"content\">" +
                        "<div id=\"radarprods\">" +
                            "<img id=\"uvimage\" src=\"" + url + "\" alt=\"Ocean Temperature is not available\">" +
                        "</div>" +
                        "<p>Data/image provided by the NOAA/OAR/PSL, Boulder, Colorado, USA</div>" +
                    "<div class=\"spin\" id=\"spinner\"></div>" +
                "</body>" +
            "</html>";
        // Using the image URL as the base URL makes relative references in the page resolve
        // against that remote address; no history URL is recorded.
        webView.loadDataWithBaseURL(url, data, "text/html", "UTF-8", null);
    }

    @Override
    public final void onDestroy () {
        if(webView != null) {
            // The blank page replaces the map before the view is destroyed, and nulling the field
            // marks it as released.
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
