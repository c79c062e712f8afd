/*
 * Shows a satellite page in a WebView, downloading its HTML with OkHttp so the markup can be
 * edited before it is displayed. onCreate reads the dark-mode preference and checks for a TV to
 * pick a theme. It then takes the URL and the HIMAWARININE flag from the intent, sets up the
 * WebView and starts one of two loaders. Each loader shows a progress dialog, fetches the page on
 * OkHttp's thread, injects a script defining adjustimage(), and hands the result back to the UI
 * thread to dismiss the dialog and load it. When a page finishes, the WebViewClient calls
 * adjustimage(), and on the nine path its JSON result sets the initial zoom. A failed request or a
 * page that cannot be used is replaced by an unavailable notice in the theme's colors.
 */
package com.tordetor.NOAANow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HimawariView extends Activity {

    /**
     * Stays null when the intent has no extras, because onCreate returns before the view is looked
     * up.
     */
    private WebView webView = null;
    /**
     * Used both as the request URL and as the base URL of the loaded HTML, so relative links in
     * the fetched page resolve against the site it came from.
     */
    private String theURL;
    private ProgressDialog progress;
    private boolean darkModeEnabled;
    private boolean isTV;
    /**
     * Chooses the loader in onCreate and gates the zoom calculation in the page-finished callback.
     * Only the nine page's script returns the size object that calculation reads.
     */
    private boolean isHimawariNine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The preference is read before super.onCreate so setTheme can run before the views are
        // created; a missing DARK key means light mode.
        SharedPreferences prefs = getSharedPreferences("PrefsFile", MODE_PRIVATE);
        darkModeEnabled = prefs.getBoolean("DARK", false);

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (uiModeManager != null) {
            // A device counts as a TV if it is an Amazon device whose model contains AFT, or if
            // the UI mode reports television. If the UiModeManager is null, isTV stays false and
            // the default theme is kept.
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

        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        Bundle extras = getIntent().getExtras();
        // Without extras, onCreate stops once the layout is set: no URL, no WebView setup and no
        // progress dialog. The null check in onDestroy covers the missing dialog.
        if (extras == null) {
            return;
        }
        if (isTV) {
            // TITLE may arrive either as a string or as a string resource id. The string is tried
            // first, then the int, with -1 marking absence and only positive ids accepted.
            String title = extras.getString("TITLE");
            if (title != null) {
                setTitle(title);
            }
            else {
                int titleID = extras.getInt("TITLE", -1);
                if (titleID > 0) {
                    setTitle(titleID);
                }
            }
        }
        else {
            // Off TV, the title is blanked rather than left as the activity label.
            setTitle("");
        }
        theURL = extras.getString("URL");
        isHimawariNine = extras.getBoolean("HIMAWARININE");

        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(final WebView view, String url) {
                // adjustimage() is run two seconds after load finishes, posted to the main looper
                // because WebView calls such as evaluateJavascript belong on the UI thread.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.evaluateJavascript("adjustimage()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                // s is the JSON text of the script's return value. The eight
                                // page's script returns nothing, and the isHimawariNine check
                                // keeps that result from being parsed.
                                if (s != null && isHimawariNine) {
                                    try {
                                        JSONObject imageInfo = new JSONObject(s);
                                        double windowHeight = imageInfo.getDouble("windowheight");
                                        double windowWidth = imageInfo.getDouble("windowwidth");
                                        double imageHeight = imageInfo.getDouble("imageheight");
                                        double imageWidth = imageInfo.getDouble("imagewidth");

                                        // Example: a window 400 wide and 800 high with an image
                                        // 500 high is portrait and taller than the image, so the
                                        // scale is 800*100/500 = 160 percent. A 1200 by 700 window
                                        // with an image 1000 wide takes the second branch and
                                        // gives 120. If neither condition holds, the scale stays
                                        // 0, which WebView treats as its default scaling.
                                        int initialScale = 0;
                                        if (windowHeight > windowWidth && windowHeight > imageHeight) {
                                            initialScale = (int) ((windowHeight * 100) / imageHeight);
                                        } else if (windowWidth > imageWidth) {
                                            initialScale = (int) ((windowWidth * 100) / imageWidth);
                                        }
                                        view.setInitialScale(initialScale);
                                    } catch (JSONException e) {
                                        // Do nothing, leave the scale alone.
                                    }
                                }
                            }
                        });
                    }
                }, 2000L);
            }
        });


        // The dialog is created here but shown by whichever loader runs next, so it must exist
        // before either loader is called.
        progress = new ProgressDialog(this);
        progress.setMessage("Loading...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        if (isHimawariNine) {
            loadHimawariNinePage();
        }
        else {
            loadHimawariEightPage();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog can still be up if the activity closes before the response arrives, so it is
        // dismissed before the window is torn down.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        super.onDestroy();
    }

    // We need to override the handling of KeyEvent so that the TV remote back button works properly
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are remapped. A gamepad A press becomes a SELECT press. B sends a
        // full BACK down and up pair, so the back handling sees a complete press. All other keys,
        // and all key-up events, pass through unchanged.
        if (event.getAction() == KeyEvent.ACTION_DOWN ) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BUTTON_A:
                    return super.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_SELECT));
                case KeyEvent.KEYCODE_BUTTON_B:
                    super.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
                    return super.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_BACK));
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Fetches theURL, adds a script before the closing body tag whose adjustimage() removes the
     * disclaimer element, and shows the result. If the application instance is null, the method
     * returns before showing the dialog or making a request.
     */
    private void loadHimawariEightPage() {
        NOAANowApp nowApp = NOAANowApp.getInstance();
        if (nowApp == null) {
            return;
        }

        // The isDestroyed check stops show() from running against an activity that has already
        // been torn down.
        if (!isDestroyed()) {
            progress.show();

        }
        OkHttpClient okHttpClient = nowApp.getOkhttpClient();
        final String backgroundColor;
        final String textColor;
        // The two colors swap between modes, so the notice text always contrasts with its
        // background.
        if (darkModeEnabled) {
            backgroundColor = "#4A4A4A";
            textColor = "#F9F9F9";
        }
        else {
            backgroundColor = "#F9F9F9";
            textColor = "#4A4A4A";
        }

        Request request = new Request.Builder().url(theURL).build();
        // The activity field below is read once, when the callback object is built on the calling
        // thread, before the request runs.
        WeakReference<HimawariView> weakActivity = new WeakReference<>(this);
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            final HimawariView activity = weakActivity.get();

            @Override
            public void onFailure(Call call, IOException e) {
                if (activity != null) {
                    // A network failure switches to the UI thread, closes the dialog and shows the
                    // notice in place of the page.
                    runOnUiThread(() -> {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        String htmlData = "<!DOCTYPE html><html><head><style type=\"text/css\">body{font-size:100%;line-height:1.25em;background-color:" + backgroundColor + ";}h2{text-align:center;font-family:\"Droid Sans\",sans-serif;font-weight:bold;font-size:1.25em;color:" + textColor + ";}</style></head><body><h2>The Satellite view is currently unavailable.<br />Please try again later.</h2></body></html>";
                        webView.loadDataWithBaseURL("https://www.star.nesdis.noaa.gov", htmlData, "text/html", "UTF-8", null);
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    ResponseBody responseBody = response.body();
                    // string() reads the whole body into memory. A null body throws here, and the
                    // catch below shows the same notice.
                    String theData = responseBody.string();
                    // replace touches every closing body tag; a page without one gets no script at
                    // all.
                    String pageData = theData.replace("</body>", "<script>function adjustimage(){const warnelement = document.getElementById(\"experimentalProductDisclaimer\");warnelement.remove();}</script></body>");
                    if (activity != null) {
                        runOnUiThread(() -> {
                            if (activity.progress != null && activity.progress.isShowing()) {
                                activity.progress.dismiss();
                            }
                            activity.webView.loadDataWithBaseURL(theURL, pageData, "text/html", "UTF-8", null);
                        });
                    }
                }
                catch (Exception e) {
                    if (activity != null) {
                        runOnUiThread(() -> {
                            if (activity.progress != null && activity.progress.isShowing()) {
                                activity.progress.dismiss();
                            }
                            String htmlData = "<!DOCTYPE html><html><head><style type=\"text/css\">body{font-size:100%;line-height:1.25em;background-color:" + backgroundColor + ";}h2{text-align:center;font-family:\"Droid Sans\",sans-serif;font-weight:bold;font-size:1.25em;color:" + textColor + ";}</style></head><body><h2>The Satellite view is currently unavailable.<br />Please try again later.</h2></body></html>";
                            activity.webView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
                        });
                    }
                }
            }
        });
    }

    /**
     * Removes the first h1 block and cuts the page after its first form. It then appends a script
     * whose adjustimage() removes the controls container and returns the animation container's
     * size together with the window size. evaluateJavascript delivers that object as JSON to the
     * scale code in onCreate.
     */
    private void loadHimawariNinePage() {
        NOAANowApp nowApp = NOAANowApp.getInstance();
        if (nowApp == null) {
            return;
        }

        if (!isDestroyed()) {
            progress.show();
        }
        OkHttpClient okHttpClient = nowApp.getOkhttpClient();

        final String backgroundColor;
        final String textColor;
        if (darkModeEnabled) {
            backgroundColor = "#4A4A4A";
            textColor = "#F9F9F9";
        }
        else {
            backgroundColor = "#F9F9F9";
            textColor = "#4A4A4A";
        }

        Request request = new Request.Builder().url(theURL).build();
        WeakReference<HimawariView> weakActivity = new WeakReference<>(this);
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            final HimawariView activity = weakActivity.get();

            @Override
            public void onFailure(Call call, IOException e) {
                if (activity != null) {
                    runOnUiThread(() -> {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        String htmlData = "<!DOCTYPE html><html><head><style type=\"text/css\">body{font-size:100%;line-height:1.25em;background-color:" + backgroundColor + ";}h2{text-align:center;font-family:\"Droid Sans\",sans-serif;font-weight:bold;font-size:1.25em;color:" + textColor + ";}</style></head><body><h2>The Satellite view is currently unavailable.<br />Please try again later.</h2></body></html>";
                        webView.loadDataWithBaseURL("https://www.star.nesdis.noaa.gov", htmlData, "text/html", "UTF-8", null);
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    ResponseBody responseBody = response.body();
                    String theData = responseBody.string();
                    String logo = null;
                    // The > 0 test skips a page that begins with <h1>. Adding 5, the length of
                    // "</h1>", makes the substring include the closing tag, and replace then
                    // removes every copy of that exact block.
                    int logoStartIndex = theData.indexOf("<h1>");
                    if (logoStartIndex > 0) {
                        int logoEndIndex = theData.indexOf("</h1>", logoStartIndex);
                        if (logoEndIndex > 0) {
                            logoEndIndex = logoEndIndex + 5;
                            logo = theData.substring(logoStartIndex, logoEndIndex);
                            theData = theData.replace(logo, "");
                        }
                    }
                    // Everything after the first "</form>" is dropped; 7 is the length of that
                    // tag. The script string that follows closes body and html again. A page
                    // without "</form>" shows the unavailable notice from the catch below.
                    int formEndIndex = theData.indexOf("</form>");
                    if (formEndIndex > 0) {
                        formEndIndex = formEndIndex + 7;
                        theData = theData.substring(0, formEndIndex);
                        // After the cut, the only "</form>" left is the one at the very end, so
                        // the script and the closing body and html tags are added exactly once.
                        String pageData = theData.replace("</form>", "</form><script>function adjustimage(){const element = document.getElementById(\"controlsContainer\");element.remove(); var imageElementHeight = document.getElementById(\"jsaniContainer\").offsetHeight; var imageElementWidth = document.getElementById(\"jsaniContainer\").offsetWidth;return {\"imageheight\":imageElementHeight, \"imagewidth\":imageElementWidth,\"windowheight\":window.innerHeight,\"windowwidth\":window.innerWidth};}</script></body></html>");
                        if (activity != null) {
                            runOnUiThread(() -> {
                                if (activity.progress != null && activity.progress.isShowing()) {
                                    activity.progress.dismiss();
                                }
                                activity.webView.loadDataWithBaseURL(theURL, pageData, "text/html", "UTF-8", null);
                            });
                        }
                    } else {
                        throw new IOException("No </form> in the page");
                    }
                }
                catch (Exception e) {
                    if (activity != null) {
                        runOnUiThread(() -> {
                            if (activity.progress != null && activity.progress.isShowing()) {
                                activity.progress.dismiss();
                            }
                            String htmlData = "<!DOCTYPE html><html><head><style type=\"text/css\">body{font-size:100%;line-height:1.25em;background-color:" + backgroundColor + ";}h2{text-align:center;font-family:\"Droid Sans\",sans-serif;font-weight:bold;font-size:1.25em;color:" + textColor + ";}</style></head><body><h2>The Satellite view is currently unavailable.<br />Please try again later.</h2></body></html>";
                            activity.webView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
                        });
                    }
                }
            }
        });

    }
}
