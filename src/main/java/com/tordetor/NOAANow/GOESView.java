/*
 * Shows an animated GOES satellite loop in a WebView. onCreate reads the URL and CDNURL extras,
 * which become empty strings when absent, and reads the dark-mode and satellite-imagery
 * preferences. It loads the light or dark loop asset and then starts an asynchronous fetch: the
 * CDN URL is preferred, then the plain URL, and otherwise an inline unavailable message is shown.
 * Both loaders put the chosen instrument code in place of "zz", derive a 20-second-timeout client
 * from the app's client, and enqueue the call with a callback holding the activity and a weak
 * reference to it. The menu opens a popup of instruments with the current one checked.
 */
package com.tordetor.NOAANow;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import unnamed.PopupDismissListener;
import unnamed.PopupMenuWrapper;
import unnamed.SizeTreatment;
import unnamed.TaggedHolder;
import androidx.activity.EdgeToEdge;
import unnamed.WebViewClientImpl;

public class GOESView extends AppCompatActivity {
    public WebView webView = null;
    /**
     * Instrument code that replaces "zz" in the loop URLs; it is "14" unless the satellite-imagery
     * preference supplies another.
     */
    public String satelliteInstrument;
    public String url;
    public String cdnUrl;
    public String loopContent;
    public boolean darkMode;
    /**
     * fetched and ready are reset to false in each onCreate, before any fetch is enqueued.
     */
    public boolean fetched;
    public boolean ready;
    public boolean satelliteImagery = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.webview);

        final Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            // The two-argument getString returns the default for a missing key or a null value, so
            // both strings are non-null and the isEmpty checks below cannot throw.
            url = intentExtras.getString("URL", "");
            cdnUrl = intentExtras.getString("CDNURL", "");
        }
        else {
            url = "";
            cdnUrl = "";
        }

        setTitle("");

        final SharedPreferences settings = getSharedPreferences("PrefsFile", MODE_PRIVATE);
        this.darkMode = settings.getBoolean("DARK", false);
        // With this preference off, any stored GOES_INSTR value is ignored and "14" is used.
        satelliteImagery = settings.getBoolean("SATELLITEIMAGERY", false);
        fetched = false;
        ready = false;

        webView = findViewById(R.id.webview);
        // A SizeTreatment built with tag 10 is exposed to the page's scripts as NOAANOW,
        // registered before the page load so the page can reach it.
        webView.addJavascriptInterface(new SizeTreatment((byte) 10), "NOAANOW");

        // Configure WebView.
        final WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClientImpl(this, (byte) 0));
        // The asset starts loading here, before the fetch below is enqueued, and the two then
        // proceed concurrently.
        if (darkMode) {
            webView.loadUrl("file:///android_asset/goesloop_dark.html");
        }
        else {
            webView.loadUrl("file:///android_asset/goesloop.html");
        }

        if (satelliteImagery) {
            satelliteInstrument = settings.getString("GOES_INSTR", "14");
        }
        else {
            satelliteInstrument = "14";
        }

        // Priority order: a non-empty CDN URL wins even if a plain URL is also set.
        if (!cdnUrl.isEmpty()) {
            loadCdnLoop();
        }
        else {
            // Check for a default URL.
            if (!url.isEmpty()) {
                loadSatelliteLoop();
            }
            else {
                final String content = "<!DOCTYPE html><html><head><style type=\"text/css\">body{font-size:100%;line-height:1.25em;background-color:#F9F9F9;}h2{text-align:center;font-family:\"Droid Sans\",sans-serif;font-weight:bold;font-size:1.25em;color:#4A4A4A;}</style></head><body><h2>The Satellite view is currently unavailable.<br />Please try again later.</h2></body></html>";
                // The static message is given the NOAA STAR site as its base URL.
                webView.loadDataWithBaseURL("https://www.star.nesdis.noaa.gov", content, "text/html", "UTF-8", null);
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.goes_menu, menu);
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
        if (itemId == R.id.goes_popup_trigger) {
            // The popup is anchored to the menu item's toolbar view. When that view is not found,
            // true is still returned but no popup appears.
            View menuItemView = findViewById(item.getItemId());
            if (menuItemView != null) {
                PopupMenu popup = new PopupMenu(this, menuItemView);
                MenuInflater inflater = popup.getMenuInflater();
                Menu menu = popup.getMenu();
                inflater.inflate(R.menu.goes_satellite_instruments, menu);

                int count = menu.size();
                // Rows are matched on their condensed title: with instrument "14", the first item
                // whose condensed title is "14" is checked and the loop stops; with no match
                // nothing is checked.
                for (int i = 0; i < count; i++) {
                    MenuItem m = menu.getItem(i);
                    String instrument = m.getTitleCondensed().toString();
                    if (satelliteInstrument.equals(instrument)) {
                        m.setChecked(true);
                        break;
                    }
                }

                // Clicks on a popup row go to a PopupDismissListener built with this activity and
                // tag 3.
                popup.setOnMenuItemClickListener(new PopupDismissListener(this, (byte) 3));

                // Call show() to show the popup menu.
                popup.show();
                return true;
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void loadSatelliteLoop() {
        final NOAANowApp application = NOAANowApp.instance;
        // With no application instance the method returns silently and no fetch happens.
        if (application == null) {
            return;
        }

        // newBuilder keeps the app client's shared connection pool and dispatcher and changes only
        // the settings set below.
        final OkHttpClient.Builder clientBuilder = application.getHttpClient().newBuilder();
        // Connect and read timeouts are both set to 20 seconds on a client built from the app's
        // one client.
        clientBuilder.connectTimeout(20L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(20L, TimeUnit.SECONDS);
        final OkHttpClient httpClient = clientBuilder.build();
        // A weak reference to the activity is passed to the callback along with the activity
        // itself.
        final WeakReference<GOESView> ref = new WeakReference<>(this);

        // replace changes every "zz": for example, "band/zz/" with instrument "14" becomes
        // "band/14/".
        final String loopUrl = url.replace("zz", satelliteInstrument);
        Request.Builder builder = new Request.Builder();
        builder.url(loopUrl);
        // The request sends a fixed mobile Safari user agent, an HTML-preferring Accept header and
        // no-cache.
        builder.header("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1");
        builder.header("Accept", "text/html,application/xhtml+xml,*/*;q=0.8");
        builder.header("Cache-Control", "no-cache");
        Request request = builder.build();
        Call httpCall = httpClient.newCall(request);
        // enqueue returns at once; OkHttp runs the request and the TaggedHolder callback on its
        // own background threads, not on the UI thread.
        httpCall.enqueue(new TaggedHolder(this, ref));
    }

    /**
     * Same steps as loadSatelliteLoop, but based on cdnUrl, and the PopupMenuWrapper callback also
     * receives the final URL.
     */
    public final void loadCdnLoop() {
        final NOAANowApp application = NOAANowApp.instance;
        if (application == null) {
            return;
        }

        final OkHttpClient.Builder clientBuilder = application.getHttpClient().newBuilder();
        clientBuilder.connectTimeout(20L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(20L, TimeUnit.SECONDS);
        final OkHttpClient httpClient = clientBuilder.build();
        final WeakReference<GOESView> ref = new WeakReference<>(this);

        final String loopUrl = cdnUrl.replace("zz", satelliteInstrument);
        Request.Builder builder = new Request.Builder();
        builder.url(loopUrl);
        builder.header("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1");
        builder.header("Accept", "text/html,application/xhtml+xml,*/*;q=0.8");
        builder.header("Cache-Control", "no-cache");
        Request request = builder.build();
        Call httpCall = httpClient.newCall(request);
        httpCall.enqueue(new PopupMenuWrapper(this, ref, loopUrl));
    }
}
