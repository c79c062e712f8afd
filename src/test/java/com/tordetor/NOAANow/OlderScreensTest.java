/*
 * Robolectric tests that start the app's older list and viewer screens with hand-built intents and
 * check what each one starts next, hands its WebView or does on key presses. A LocalServer rule
 * answers the screens' fetches with bodies registered by path. `settle` is called before reading
 * anything a fetch produces. List tests lay out the RecyclerView themselves so rows have view
 * holders to click or inspect. The TV tests set the UI mode, and one also sets the shared
 * dark-mode preference, before starting the screens they check.
 */
package com.tordetor.NOAANow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    /**
     * Each test gets a fresh server, so a body registered in one test is never seen by another.
     */
    @Rule
    public final LocalServer server = new LocalServer();

    /**
     * Extras come as alternating key and value pairs: `start(X, "TITLE", R.string.global)` stores
     * an int extra that `getIntExtra` can read back. Integer and Boolean values get typed
     * `putExtra` calls and anything else is cast to String. So a value of another type throws
     * ClassCastException, and an odd-length array throws ArrayIndexOutOfBoundsException at
     * `extras[i + 1]`. `setup().visible()` runs the screen through create, start and resume and
     * attaches its window, so views can be found and key events dispatched.
     */
    private static <T extends Activity> T start(Class<T> screen, Object... extras) {
        final Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            // The casts unbox the Object, so `putExtra` stores an int or boolean and not a
            // Serializable boxed value.
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (int) extras[i + 1]);
            else if (extras[i + 1] instanceof Boolean) intent.putExtra((String) extras[i], (boolean) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    /**
     * Returns null on a screen whose layout has no `R.id.webview`, so a later `shadowOf` call
     * would fail.
     */
    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    /**
     * Measuring and laying out into a fixed 480 by 4000 box makes the RecyclerView bind view
     * holders. Without it, `findViewHolderForAdapterPosition` returns null. A position that falls
     * outside that 4000-pixel height also gets no holder, and the click throws
     * NullPointerException.
     */
    private static void clickRow(Activity list, int position) {
        final RecyclerView recyclerView = list.findViewById(R.id.list);
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 480, 4000);
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Assumes the row's background is a ColorDrawable (otherwise ClassCastException) and that the
     * list has already been laid out, as `clickRow` does.
     */
    private static int background(RecyclerView recyclerView, int position) {
        return ((ColorDrawable) recyclerView.findViewHolderForAdapterPosition(position).itemView.getBackground()).getColor();
    }

    @Test
    public void colorListMovesItsTvHighlightWithTheDpadAndOpensEachViewer() {
        // Television mode is set before the list starts, so the screen is created in that mode.
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        final ColorSatListView list = start(ColorSatListView.class, "TITLE", R.string.satellite_imagery);
        final RecyclerView recyclerView = list.findViewById(R.id.list);
        clickRow(list, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(GOESView.class.getName(), next.getComponent().getClassName());
        assertEquals("https://www.star.nesdis.noaa.gov/GOES/conus_band.php?sat=G16&band=zz&length=24", next.getStringExtra("URL"));
        // A click both starts the row's screen and leaves the highlight on the clicked row.
        assertEquals(Color.LTGRAY, background(recyclerView, 0));

        // Only ACTION_DOWN events are sent, and nine of them move the highlight from row 0 to row
        // 9.
        for (int i = 0; i < 9; i++) list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(Color.TRANSPARENT, background(recyclerView, 0));
        assertEquals(Color.LTGRAY, background(recyclerView, 9));
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        next = shadowOf(list).getNextStartedActivity();
        assertEquals(SatelliteView.class.getName(), next.getComponent().getClassName());
        assertEquals("https://www.ssd.noaa.gov/eumet/neatl/", next.getStringExtra("URL"));
        assertEquals(R.string.northeastern_atlantic, next.getIntExtra("TITLE", 0));

        // Clicking row 8 shows that a touch click still works after the D-pad has moved the
        // highlight elsewhere.
        clickRow(list, 8);
        next = shadowOf(list).getNextStartedActivity();
        assertEquals(AVSatelliteView.class.getName(), next.getComponent().getClassName());
        assertEquals("b1", next.getStringExtra("SATREGION"));
        assertTrue(next.getBooleanExtra("COLOR", false));
    }

    @Test
    public void tvCentrePressStartsOnlyTheHighlightedRowOfEachList() {
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        // A first CustomMenuView picks four items from its options menu and is then destroyed. The
        // CustomMenuView started below is clicked at row 2, so that row must exist by then.
        final ActivityController<CustomMenuView> quickStart = Robolectric.buildActivity(CustomMenuView.class).setup();
        final Menu menu = new MenuBuilder(quickStart.get());
        quickStart.get().onCreateOptionsMenu(menu);
        for (int id : new int[] {R.id.weather_radar, R.id.npole1_gray, R.id.cyclone_track, R.id.eu_asia_gray})
            quickStart.get().onOptionsItemSelected(menu.findItem(id));
        quickStart.pause().stop().destroy();
        // In dark mode a key press leaves the other rows on the dark theme's background, not white.
        RuntimeEnvironment.getApplication().getSharedPreferences("PrefsFile", 0).edit().putBoolean("DARK", true).commit();

        // All three lists are created after the dark preference is committed.
        final Activity[] lists = {start(ColorSatListView.class, "TITLE", R.string.satellite_imagery),
                start(GrayscaleSatListView.class, "TITLE", R.string.satellite_imagery), start(CustomMenuView.class)};
        for (Activity list : lists) {
            clickRow(list, 2);
            // Intent has no content-based `equals`, so the started intent is kept as its URI
            // string for comparison.
            final String highlighted = shadowOf(list).getNextStartedActivity().toUri(0);
            // `nCopies` returns an immutable list, so it is copied into an ArrayList before
            // `addAll`. Thirty UP presses park the highlight on row 0. Three DOWNs then reach row
            // 3, and one UP lands on row 2, the row clicked above.
            final List<Integer> keys = new ArrayList<>(Collections.nCopies(30, KeyEvent.KEYCODE_DPAD_UP));
            keys.addAll(List.of(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                    KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER));
            for (int key : keys) {
                list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
                // Both halves of each press are sent. `assertNull` below then shows that a full
                // centre press starts exactly one screen.
                list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            }
            assertEquals(highlighted, shadowOf(list).getNextStartedActivity().toUri(0));
            assertNull(shadowOf(list).getNextStartedActivity());
            // With the highlight on row 2, row 0 has the dark theme's transparent background and
            // not white.
            assertEquals(Color.TRANSPARENT, background(list.findViewById(R.id.list), 0));
        }
    }

    @Test
    public void grayscaleListOpensAviationSatelliteWithRegion() {
        final GrayscaleSatListView list = start(GrayscaleSatListView.class, "TITLE", R.string.satellite_imagery);
        clickRow(list, 3);
        final Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(AVSatelliteView.class.getName(), next.getComponent().getClassName());
        assertEquals("b1", next.getStringExtra("SATREGION"));
        assertEquals(R.string.atlantic_ocean, next.getIntExtra("TITLE", 0));
        // No COLOR extra at all sets this row apart from row 8 of the colour list, which sends
        // `COLOR` true.
        assertFalse(next.hasExtra("COLOR"));
    }

    @Test
    public void aviationSatelliteFillsTemplateWithTheRegionScript() throws Exception {
        // The registered path carries the SATREGION value, which the screen places in its fetch
        // query.
        server.serve("/satellite/intl?region=b1&type=irnws&date=",
                "<html><head><script language=\"JavaScript\">var frames = ['a.jpg'];</script></head></html>");
        final AVSatelliteView view = start(AVSatelliteView.class, "SATREGION", "b1", "COLOR", true);
        server.settle();
        final ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView(view)).getLastLoadDataWithBaseURL();
        assertEquals("https://aviationweather.gov/", page.baseUrl);
        // Only the page's script body is kept, copied into the screen's own template ahead of the
        // image markup. It is loaded against the base URL checked just above.
        assertTrue(page.data.endsWith("<script>\nvar frames = ['a.jpg'];</script></head><body><div id=\"radarprods\"><img id=\"img\"></div></body></html>"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The page's bridge is looked up by its registered name and called through reflection, as
        // the page's JavaScript would call it. Its `finishedLoading` takes the spinner down.
        final Object bridge = shadowOf(webView(view)).getJavascriptInterface("NOAANOW");
        bridge.getClass().getMethod("finishedLoading").invoke(bridge);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A page without the script shows the notice and takes the spinner down.
        server.serve("/satellite/intl?region=b2&type=irnws&date=", "<html><head></head><body>Moved</body></html>");
        final AVSatelliteView moved = start(AVSatelliteView.class, "SATREGION", "b2", "COLOR", true);
        server.settle();
        assertTrue(shadowOf(webView(moved)).getLastLoadDataWithBaseURL().data.contains("The Satellite view is currently unavailable."));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aviationSatelliteLoopLoadsImagesOnceThePageIsReady() {
        final String url = "https://www.cpc.ncep.noaa.gov/products/international/irloop/24hr/ir_global";
        // With a URL extra instead of SATREGION, the screen loads a bundled loop page and fetches
        // nothing.
        final AVSatelliteView view = start(AVSatelliteView.class, "URL", url, "TITLE", R.string.global);
        final WebView webView = webView(view);
        assertEquals("file:///android_asset/avsatloop.html", shadowOf(webView).getLastLoadedUrl());
        // The image list is passed only once the asset page reports it has finished, through a
        // `javascript:` URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/avsatloop.html");
        assertEquals("javascript:loadImages('" + url + "');", shadowOf(webView).getLastLoadedUrl());
        assertEquals(view.getString(R.string.global), view.getTitle());
    }

    @Test
    public void himawariPageIsCutAfterItsFormAndAdjustedOnLoad() throws Exception {
        final String url = "https://www.star.nesdis.noaa.gov/himawari.php";
        server.serve("/himawari.php", "<html><body><h1>STAR</h1><div id=\"jsaniContainer\"></div>"
                + "<form id=\"controlsContainer\"></form><p>footer</p></body></html>");
        final HimawariView view = start(HimawariView.class, "URL", url, "HIMAWARININE", true);
        server.settle();
        final WebView webView = webView(view);
        final ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals(url, page.baseUrl);
        // The markup before `jsaniContainer` (here the heading) and everything after the form
        // (here the footer) are dropped. The screen's `adjustimage` script follows the form.
        assertTrue(page.data.startsWith("<html><body><div id=\"jsaniContainer\"></div><form id=\"controlsContainer\"></form><script>function adjustimage()"));
        assertFalse(page.data.contains("footer"));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        // Nothing is evaluated at page finish itself. Advancing the main looper's clock by 2000 ms
        // is what runs `adjustimage()`.
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("adjustimage()", shadowOf(webView).getLastEvaluatedJavascript());

        // A page without its form, such as an error page, shows the notice and takes the spinner down.
        server.serve("/himawari9.php", "<html><body><h1>Service Unavailable</h1></body></html>");
        final HimawariView error = start(HimawariView.class, "URL", "https://www.star.nesdis.noaa.gov/himawari9.php", "HIMAWARININE", true);
        server.settle();
        assertTrue(shadowOf(webView(error)).getLastLoadDataWithBaseURL().data.contains("The Satellite view is currently unavailable."));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void gamepadBIsAWholeBackPressOnEachScreenThatMapsIt() {
        final Activity[] screens = {start(HimawariView.class, "URL", "https://www.star.nesdis.noaa.gov/himawari.php"),
                start(UVIndexView.class), start(NRLView.class, "URL", "https://www.nrlmry.navy.mil/TC.html"),
                start(NDBCView.class, "URL", "https://www.ndbc.noaa.gov/mobile/"),
                start(AVSatelliteView.class, "SATREGION", "b1"),
                start(SatelliteView.class, "URL", "https://www.ssd.noaa.gov/eumet/neatl/", "TITLE", R.string.northeastern_atlantic),
                start(SpaceView.class, "TITLE", R.string.imager, "URL", "https://services.swpc.noaa.gov/images/latest.png")};
        for (Activity screen : screens) {
            // Only ACTION_DOWN is sent, which must already finish the screen. The class name in
            // the message tells which screen failed.
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B));
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void jtwcOutlookFitsItsImageAndSharesASnapshot() throws Exception {
        final String image = "https://www.metoc.navy.mil/jtwc/products/abpwsair.jpg";
        final JTWCView view = start(JTWCView.class, "URL", image, "TITLE", "JTWC");
        final WebView webView = webView(view);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("src=\"" + image + "\""));
        // A null URL still triggers the fit call, so the screen does not check which page
        // finished.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
        assertEquals("javascript:adjustImage();", shadowOf(webView).getLastLoadedUrl());

        SnapshotShare.assertShares(view, webView, "NOAANow.png");
    }

    @Test
    public void ndbcShowsTheListOfAPageAndFollowsItsLinks() throws Exception {
        server.serve("/mobile/", "<html><body><h1>NDBC</h1><ul><li><a href=\"station.php?station=41001\">41001</a></li></ul><p>x</p></body></html>");
        server.serve("/mobile/station.php?station=41001", "<html><body><h1>Station 41001</h1><p>Wind 10 kt</p><p><form action=\"x\"></form></body></html>");
        final NDBCView view = start(NDBCView.class, "URL", "https://www.ndbc.noaa.gov/mobile/", "TITLE", "NDBC");
        server.settle();
        final WebView webView = webView(view);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals("https://www.ndbc.noaa.gov/mobile/", page.baseUrl);
        // Only the first list is kept: the heading before it and the paragraph after it are gone.
        assertTrue(page.data.endsWith("<body><ul><li><a href=\"station.php?station=41001\">41001</a></li></ul></body></html>"));

        // Returning true means the screen fetches and trims the link itself instead of letting the
        // WebView navigate.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://www.ndbc.noaa.gov/mobile/station.php?station=41001"));
        server.settle();
        page = shadowOf(webView).getLastLoadDataWithBaseURL();
        // Here the heading stays, and the markup from the paragraph holding the form onward is
        // dropped.
        assertTrue(page.data.endsWith("<body><h1>Station 41001</h1><p>Wind 10 kt</p></body></html>"));

        // A mail link is not a page to fetch: the screen stays on the station.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:webmaster.ndbc@noaa.gov"));
        // The same `LoadDataWithBaseURL` object as before shows that nothing new was loaded.
        assertEquals(page, shadowOf(webView).getLastLoadDataWithBaseURL());
    }

    @Test
    public void wpcProductOpensMapViewWithItsKml() throws Exception {
        server.serve("/kml/qpf/QPF24hr_Day1_latest.kml", "<?xml version=\"1.0\"?><kml><Document></Document></kml>");
        final WPCView list = start(WPCView.class);
        clickRow(list, 1);
        // Row 1 starts no screen.
        assertNull(shadowOf(list).getNextStartedActivity());
        clickRow(list, 3);
        final Intent map = shadowOf(list).getNextStartedActivity();
        assertEquals(MapView.class.getName(), map.getComponent().getClassName());
        // The test checks only the layer type number the list passes on, not what it selects.
        assertEquals(4, map.getIntExtra("LAYERTYPE", 0));
        assertEquals("https://www.wpc.ncep.noaa.gov/kml/qpf/QPF24hr_Day1_latest.kml", map.getStringExtra("URL"));
        // Building MapView from the started intent makes it fetch the KML, which the server then
        // records as a request.
        Robolectric.buildActivity(MapView.class, map).setup();
        server.settle();
        assertEquals("/kml/qpf/QPF24hr_Day1_latest.kml", server.takeRequest().getPath());
    }
}
