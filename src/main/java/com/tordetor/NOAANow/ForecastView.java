/*
 * Shows a three-day forecast loop page from the app's bundled assets in a WebView and lets the
 * user share a screenshot of it. onCreate reads the URL extra and the dark-mode preference, builds
 * display strings for today and the next two days, and hands them with the date button to a
 * DateSelector exposed to the page's scripts as NOAANOW. It then attaches a ScriptHost client
 * holding the URL and loads the light or dark loop asset. The share item captures the WebView's
 * on-screen area as a PNG and offers it through a chooser as a content URI.
 */
package com.tordetor.NOAANow;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Button;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import androidx.appcompat.app.AppCompatActivity;
import unnamed.BitmapSaver;
import unnamed.DateClickListener;
import unnamed.DateSelector;
import unnamed.ScriptHost;
import androidx.activity.EdgeToEdge;

public class ForecastView extends AppCompatActivity {
    public WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.forecastview);

        final Bundle intentExtras = getIntent().getExtras();
        // Without extras the activity keeps only its layout, and webView stays null because it is
        // assigned further down; onDestroy checks for that null.
        if (intentExtras == null) {
            return;
        }

        final SharedPreferences settings = getSharedPreferences("PrefsFile", MODE_PRIVATE);
        final boolean isDarkMode = settings.getBoolean("DARK", false);
        final String url = intentExtras.getString("URL");

        webView = findViewById(R.id.webview);

        // Configure buttons.
        final Button dateButton = findViewById(R.id.datebutton);
        // Click handling for the date button goes to a DateClickListener built with this activity
        // and a byte tag of 0.
        dateButton.setOnClickListener(new DateClickListener(this, (byte) 0));

        // Set up dates array.
        final Calendar currDate = new GregorianCalendar();
        // One calendar is advanced a day between reads, so the three values are today, tomorrow
        // and the day after. Each getTime call returns a new Date, so a later add does not move an
        // earlier value.
        final Date day1 = currDate.getTime();
        currDate.add(Calendar.DATE, 1);
        final Date day2 = currDate.getTime();
        currDate.add(Calendar.DATE, 1);
        final Date day3 = currDate.getTime();
        final ArrayList<String> dates = new ArrayList<>();
        // FULL style in the default locale includes the weekday, so a Monday start gives Monday,
        // Tuesday and Wednesday entries.
        final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
        dates.add(dateFormat.format(day1));
        dates.add(dateFormat.format(day2));
        dates.add(dateFormat.format(day3));

        // Configure WebView.
        final WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);

        // The interface is registered before loadUrl because a WebView exposes added interfaces
        // only to pages loaded afterwards.
        webView.addJavascriptInterface(new DateSelector(this, dates, dateButton), "NOAANOW");
        webView.setWebViewClient(new ScriptHost(ForecastView.this, url));
        if (isDarkMode) {
            webView.loadUrl("file:///android_asset/forecastloop_dark.html");
        } else {
            webView.loadUrl("file:///android_asset/forecastloop.html");
        }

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
        // Loading a blank page and stopping loads before destroy ends the loop page's scripts and
        // fetches first. Nulling the field leaves a clear null state once the view is destroyed.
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
        // The share item is recognised by its order value of 100 rather than by its id. An
        // unmounted storage state falls through to the final return false.
        if (item.getOrder() == 100) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                try {
                    View view = webView.getRootView();
                    view.setDrawingCacheEnabled(true);

                    Rect r = new Rect();
                    webView.getGlobalVisibleRect(r);

                    // The crop starts at the WebView's on-screen left and top inside the root
                    // view's drawing cache and spans its full width and height. If that rectangle
                    // runs past the cache, createBitmap throws and the catch returns false.
                    Bitmap b = Bitmap.createBitmap(view.getDrawingCache(), r.left, r.top, webView.getWidth(), webView.getHeight());
                    view.setDrawingCacheEnabled(false);
                    // A fixed name in internal storage, so each share overwrites the previous
                    // image.
                    File file = new File(getFilesDir(), "NOAANow.png");
                    new Thread(new BitmapSaver(file, b, (byte) 1)).start();

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    String basePath = DataProvider.CONTENT_URI.toString();
                    String dataPath = file.getName();
                    // Plain concatenation with no separator, so CONTENT_URI's string must already
                    // end in a path separator for the file name to form a valid path.
                    String imagePath = basePath + dataPath;
                    intent.setType("image/png");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
                    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_title));
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_with)));
                    return true;
                } catch (Exception e) {
                    // Any failure, including the NullPointerException when webView was never set
                    // because extras were missing, makes the item report as unhandled.
                    return false;
                }
            }
        }
        else {
            return super.onOptionsItemSelected(item);
        }
        return false;
    }
}
