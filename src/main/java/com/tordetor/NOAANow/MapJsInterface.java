/*
 * Script bridge for MapView's WebView. It reads the stored location at construction, and when the
 * page calls onDomReady it runs createMap with longitude then latitude on the UI thread.
 */
package com.tordetor.NOAANow;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import unnamed.ScriptResultCallback;

public class MapJsInterface {
    private final WebView webView;
    public final MapView activity;
    private final float userLatitude;
    private final float userLongitude;

    final ValueCallback<String> resultCallback = new ScriptResultCallback(this, (byte) 0);

    public MapJsInterface(MapView activity) {
        this.activity = activity;
        this.webView = activity.findViewById(R.id.webview);

        // Retrieve stored user location.
        final SharedPreferences settings = activity.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
        // Defaults apply when no location was stored: latitude 51.49, longitude 0.
        this.userLatitude = settings.getFloat("LATITUDE", 51.49f);
        this.userLongitude = settings.getFloat("LONGITUDE", 0);
    }

    @JavascriptInterface
    public void onDomReady() {
        // Longitude comes first; with the defaults the script is createMap(0.0, 51.49).
        final String script = "javascript:createMap(" + this.userLongitude + ", " + this.userLatitude + ")";

        // Run the script.
        this.activity.runOnUiThread(() -> runScript(script));
    }

    private void runScript(String script) {
        this.webView.evaluateJavascript(script, this.resultCallback);
    }
}
