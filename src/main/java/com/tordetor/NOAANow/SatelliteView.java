/*
 * Shows an animated satellite loop in a WebView for one source, given by the URL and source flags
 * in the launching Intent. onCreate reads the dark-mode and imagery preferences and picks an
 * instrument code from one of three preference keys, defaulting to "rb". It then loads the loop
 * page asset and calls loadNameList, which asynchronously requests
 * "<URL>txtfiles/<instrument>_names.txt" through the app's shared OkHttp client. The options menu
 * offers a popup of instruments with the current code checked, and PopupDismissListener handles
 * the selection. onDestroy tears down the WebView.
 */
package com.tordetor.NOAANow;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.apache.commons.lang3.StringUtils;
import unnamed.PopupDismissListener;
import unnamed.TaggedHolder;
import androidx.activity.EdgeToEdge;
import unnamed.WebViewClientImpl;

public class SatelliteView extends AppCompatActivity
{
    /**
     * frameNames, fetched, unavailable and ready are public state. This class only resets the
     * flags in onCreate and never writes frameNames.
     */
    public String frameNames;
    public boolean darkMode;

    public String baseUrl;
    public boolean meteo;
    public boolean himawari;
    public String instrument;
    public boolean satelliteImagery = false;

    public boolean fetched;
    public boolean unavailable;

    public WebView webView = null;
    public boolean ready;


    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void onDestroy()
    {
        // Blanking and stopping the page before destroy halts the loop page's script first.
        // Nulling the field lets this check and any holder of the activity see that the view is
        // gone.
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
        // Without extras the layout is shown but the WebView is never configured and no fetch
        // starts.
        if (extras == null)
            return;

        setTitle("");

        SharedPreferences sharedPref = getSharedPreferences("PrefsFile", MODE_PRIVATE);
        darkMode = sharedPref.getBoolean("DARK", false);

        baseUrl = extras.getString("URL");
        meteo = extras.getBoolean("METEO", false);
        himawari = extras.getBoolean("HIMAWARI", false);
        // When this preference is false, every branch below ignores the saved instrument and uses
        // "rb".
        satelliteImagery = sharedPref.getBoolean("SATELLITEIMAGERY", false);

        fetched = false;
        unavailable = false;
        ready = false;

        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClientImpl(this, (byte) 2));

        // METEO is tested before HIMAWARI, so a bundle with both set uses METEO_INSTR. For the
        // Australia entry (HIMAWARI only), SATELLITEIMAGERY true reads HIMAWARI_INSTR, and false
        // gives "rb".
        if (meteo) {
            instrument = satelliteImagery ? sharedPref.getString("METEO_INSTR", "rb") : "rb";
        } else if (himawari) {
            instrument = satelliteImagery ? sharedPref.getString("HIMAWARI_INSTR", "rb") : "rb";
        } else {
            instrument = satelliteImagery ? sharedPref.getString("SAT_INSTR", "rb") : "rb";
        }

        if (darkMode)
            webView.loadUrl("file:///android_asset/satloop_dark.html");
        else
            webView.loadUrl("file:///android_asset/satloop.html");

        // Must follow the assignments above, since the request URL is built from baseUrl and
        // instrument.
        loadNameList();
    }

    public final void loadNameList()
    {
        // With no application instance, the method returns without requesting anything.
        NOAANowApp app = NOAANowApp.instance;
        if (app == null) return;

        OkHttpClient httpClient = app.getHttpClient();

        String nameListUrl = StringUtils.join(new StringBuilder().append(baseUrl).append("txtfiles/"), instrument, "_names.txt");
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(nameListUrl);
        Request okRequest = requestBuilder.build();
        WeakReference<SatelliteView> weakView = new WeakReference<>(this);
        Call call = httpClient.newCall(okRequest);
        // enqueue returns at once and runs the request on OkHttp's dispatcher. TaggedHolder
        // receives both the activity and the weak reference.
        call.enqueue(new TaggedHolder(this, weakView));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.sat_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.satellite_popup_trigger) {
            View anchor = findViewById(item.getItemId());
            // findViewById returns null when the item is not shown as its own view, for example
            // when it sits in the overflow. The tap is then consumed with no popup.
            if (anchor == null) return true;

            PopupMenu popupMenu = new PopupMenu(this, anchor);
            MenuInflater inflater = popupMenu.getMenuInflater();
            Menu menu = popupMenu.getMenu();
            inflater.inflate(R.menu.sat_satellite_instruments, menu);

            int size = menu.size();
            // Check the entry whose condensed title matches the current instrument code
            for (int i = 0; i < size; i++) {
                MenuItem subItem = menu.getItem(i);
                CharSequence condensedTitle = subItem.getTitleCondensed();
                // The first two characters must match. The third is compared only when both
                // strings have at least three. So instrument "rb" checks an entry titled "rbx",
                // and "abc" skips "abd". Only the first match is checked, because of the break.
                if (condensedTitle.length() > 1) {
                    if (instrument.length() > 1) {
                        if (instrument.charAt(0) == condensedTitle.charAt(0)) {
                            if (instrument.charAt(1) == condensedTitle.charAt(1)) {
                                if (condensedTitle.length() <= 2 || instrument.length() <= 2 ||
                                        instrument.charAt(2) == condensedTitle.charAt(2)) {
                                    subItem.setChecked(true);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // The chosen entry is handled by PopupDismissListener, which is given this activity.
            popupMenu.setOnMenuItemClickListener(new PopupDismissListener(this, (byte) 8));
            popupMenu.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event)
    {
        // Gamepad A acts as select, gamepad B as back
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_BUTTON_A:
                    // Only the ACTION_DOWN is translated (B into a whole BACK press). The matching
                    // ACTION_UP for A or B still reaches the final dispatch unchanged.
                    return super.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_SELECT));
                case KeyEvent.KEYCODE_BUTTON_B:
                    // A full down and up pair of BACK is sent, so back handling that waits for the
                    // key release still runs. The result of the up dispatch is returned.
                    super.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    return super.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
