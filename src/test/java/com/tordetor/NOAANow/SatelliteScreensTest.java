/*
 * Robolectric tests for the satellite list and loop screens. The loop screens fetch a frame
 * listing, a page script or a names file from the LocalServer rule. After their bundled loop page
 * reports it has finished, they send the chosen frames through a `javascript:loadImages(...)` URL,
 * or load a notice saying the loop is currently unavailable. The popup tests open each screen's
 * band or instrument menu and pick an entry by its condensed title. The `SATELLITEIMAGERY` flag in
 * "PrefsFile" decides whether a pick is saved and the loop reloaded, or a warning dialog is shown
 * instead.
 */
package com.tordetor.NOAANow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SatelliteScreensTest {

    @Rule
    public final LocalServer server = new LocalServer();

    /**
     * A `CDNURL` ending in `zz/` makes the screen fetch its listing under `14/` instead, as the
     * test below shows.
     */
    private static final String CDN = "https://cdn.star.nesdis.noaa.gov/GOES19/ABI/CONUS/";
    /**
     * The `band=zz` in this URL is likewise fetched as `band=14`.
     */
    private static final String STAR = "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G19&sector=car&band=zz&length=12";
    private static final String NEATL = "https://www.ospo.noaa.gov/eumet/neatl/";

    /**
     * All extras are Strings. Tests that need int or boolean extras build their intents
     * themselves.
     */
    private static <T extends Activity> T start(Class<T> type, String... extras) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** What the loop page was last handed once it has loaded. */
    private String pageAfterLoad(WebView webView, String asset) throws InterruptedException {
        // Pending fetches are settled first. The loop asset is then reported as finished, and the
        // last URL loaded is returned. If the screen loads data and not a URL, the return value is
        // whatever URL it last loaded, so failure tests read `getLastLoadDataWithBaseURL` instead.
        server.settle();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/" + asset);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void satListOpensEachRowsScreenWithItsExtras() {
        final SatListView list = Robolectric.buildActivity(SatListView.class,
                new Intent().putExtra("TITLE", R.string.satellite_color)).setup().visible().get();
        final RecyclerView rows = list.findViewById(R.id.list);
        // Row 0 opens the CONUS loop with a `CDNURL` as well as its URL.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        final Intent conus = shadowOf(list).getNextStartedActivity();
        assertEquals(GOESView.class.getName(), conus.getComponent().getClassName());
        assertEquals(CDN + "zz/", conus.getStringExtra("CDNURL"));
        assertEquals(R.string.conus, conus.getIntExtra("TITLE", 0));
        for (int i = 0; i < SatListView.regionIds.length; i++) {
            // `onItemClick` is called directly with a null view, one call per entry of
            // `regionIds`. Each intent must open GOESView when it carries `CDNURL` and
            // SatelliteView otherwise.
            list.onItemClick(null, i);
            final Intent opened = shadowOf(list).getNextStartedActivity();
            final boolean goes = opened.hasExtra("CDNURL");
            assertEquals(goes ? GOESView.class.getName() : SatelliteView.class.getName(), opened.getComponent().getClassName());
            assertTrue(opened.getStringExtra("URL").startsWith("https://"));
            assertEquals(SatListView.regionIds[i], opened.getIntExtra("TITLE", 0));
        }
        list.onItemClick(null, 19);
        assertTrue(shadowOf(list).getNextStartedActivity().getBooleanExtra("HIMAWARI", false));
    }

    @Test
    public void goesCdnLoopShowsTheNewestTwelveFramesOfOneSize() throws Exception {
        // The listing has `latest.jpg` plus 15 minutes (10 to 24) in three sizes each, 45 frame
        // links in all. Only the 1250x750 ones count. The newest twelve of those 15 drop minutes
        // 10 to 12, so the list runs from `...1213` to `...1224`.
        final StringBuilder listing = new StringBuilder("<a href=\"latest.jpg\">latest.jpg</a>");
        for (int i = 10; i < 25; i++) {
            for (String size : new String[] {"1250x750", "2500x1500", "625x375"}) {
                listing.append("<a href=\"202523412").append(i).append("_GOES19-ABI-CONUS-14-").append(size).append(".jpg\">");
            }
        }
        server.serve("/GOES19/ABI/CONUS/14/", listing.toString());
        final GOESView view = start(GOESView.class, "URL", STAR, "CDNURL", CDN + "zz/");
        assertEquals("file:///android_asset/goesloop.html", shadowOf(view.webView).getLastLoadedUrl());
        final String page = pageAfterLoad(view.webView, "goesloop.html");
        assertTrue(page, page.startsWith("javascript:loadImages(['" + CDN + "14/20252341213_GOES19-ABI-CONUS-14-1250x750.jpg','"));
        assertTrue(page.endsWith("/20252341224_GOES19-ABI-CONUS-14-1250x750.jpg'])"));
        // Twelve URLs contain no commas of their own, so they are joined by eleven commas into
        // twelve pieces.
        assertEquals(12, page.split(",").length);
    }

    @Test
    public void goesStarPageLoopIsCutFromItsAnimationArray() throws Exception {
        server.serve("/GOES/sector_band.php?sat=G19&sector=car&band=14&length=12",
                "<script>\nvar animationImages = [\n\t'https://cdn/a.jpg',\n\t'https://cdn/b.jpg',\n];\n</script>");
        final GOESView view = start(GOESView.class, "URL", STAR);
        assertEquals("javascript:loadImages(['https://cdn/a.jpg','https://cdn/b.jpg'])",
                pageAfterLoad(view.webView, "goesloop.html"));
    }

    @Test
    public void satelliteLoopShowsTheLastEightImages() throws Exception {
        final StringBuilder names = new StringBuilder();
        // Ten names, `...110` to `...119`. Keeping the last eight starts the list at
        // `20250822112`. The `img/` folder moves into the base URL and out of each name.
        for (int i = 10; i < 20; i++) {
            names.append("img/202508221").append(i).append("_rb.jpg\n");
        }
        server.serve("/eumet/neatl/txtfiles/rb_names.txt", names.toString());
        final SatelliteView view = start(SatelliteView.class, "URL", NEATL);
        final String page = pageAfterLoad(view.webView, "satloop.html");
        assertTrue(page, page.startsWith("javascript:loadImages('" + NEATL + "img/',[\"20250822112_rb.jpg\","));
        assertTrue(page.endsWith(",\"20250822119_rb.jpg\"])"));
    }

    @Test
    public void satelliteFrameRules() throws Exception {
        // Himawari's folder is named after the instrument, also inside the names.
        server.serve("/dimg/jma/fd/txtfiles/rb_names.txt", "rb/2025082211_rb.jpg\nrb/2025082212_rb.jpg\nrb/2025082213_rb.jpg\n");
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), SatelliteView.class)
                .putExtra("URL", "https://www.ospo.noaa.gov/dimg/jma/fd/").putExtra("HIMAWARI", true);
        final SatelliteView himawari = Robolectric.buildActivity(SatelliteView.class, intent).setup().get();
        assertEquals("javascript:loadImages('https://www.ospo.noaa.gov/dimg/jma/fd/rb/',"
                        + "[\"2025082211_rb.jpg\",\"2025082212_rb.jpg\",\"2025082213_rb.jpg\"])",
                pageAfterLoad(himawari.webView, "satloop.html"));
        // 50 characters or fewer hold no loop.
        server.serve("/eumet/neatl/txtfiles/rb_names.txt", "img/1_rb.jpg\nimg/2_rb.jpg\n");
        final SatelliteView few = start(SatelliteView.class, "URL", NEATL);
        pageAfterLoad(few.webView, "satloop.html");
        assertTrue(shadowOf(few.webView).getLastLoadDataWithBaseURL().data.contains("currently unavailable"));
    }

    @Test
    public void failedFetchesShowTheLoopIsUnavailable() throws Exception {
        final GOESView goes = start(GOESView.class, "URL", STAR, "CDNURL", CDN + "zz/");
        final GOESView star = start(GOESView.class, "URL", STAR);
        // No bodies are registered and the rule's underlying server is shut down, so none of the
        // three screens gets frames. Two of them started their fetch before the shutdown and one
        // after.
        server.server.shutdown();
        final SatelliteView sat = start(SatelliteView.class, "URL", NEATL);
        for (WebView webView : new WebView[] {goes.webView, star.webView, sat.webView}) {
            // The asset name passed here differs from the screens' own. The notice is checked
            // through the loaded data, not the returned URL.
            pageAfterLoad(webView, "loop.html");
            assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("currently unavailable"));
        }
    }

    @Test
    public void aPickWhoseFetchSucceedsAfterTheNoticeLoadsTheLoopPageAgain() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).edit()
                .putBoolean("SATELLITEIMAGERY", true).putString("METEO_INSTR", "wv").commit();
        final GOESView goes = start(GOESView.class, "URL", STAR, "CDNURL", CDN + "zz/");
        final SatelliteView sat = Robolectric.buildActivity(SatelliteView.class, new Intent()
                .putExtra("URL", "https://www.ospo.noaa.gov/eumet/indiano/").putExtra("METEO", true)).setup().visible().get();
        // The pages finish before the fetches settle, and the notice still appears.
        shadowOf(goes.webView).getWebViewClient().onPageFinished(goes.webView, "file:///android_asset/goesloop.html");
        shadowOf(sat.webView).getWebViewClient().onPageFinished(sat.webView, "file:///android_asset/satloop.html");
        server.settle();
        assertTrue(shadowOf(goes.webView).getLastLoadDataWithBaseURL().data.contains("currently unavailable"));
        assertTrue(shadowOf(sat.webView).getLastLoadDataWithBaseURL().data.contains("currently unavailable"));

        server.serve("/GOES19/ABI/CONUS/GEOCOLOR/", "<a href=\"20252341210_GOES19-ABI-CONUS-GEOCOLOR-1250x750.jpg\">");
        // Four copies of this 25-character line make 100 characters, enough to hold a loop.
        server.serve("/eumet/indiano/txtfiles/avn_names.txt", "img/202508220000_avn.jpg\n".repeat(4));
        // `pick` also asserts that the current choices, band 14 and `wv`, are the checked items.
        pick(openPopup(goes, R.id.goes_popup_trigger), "GEOCOLOR", "14");
        pick(openPopup(sat, R.id.satellite_popup_trigger), "avn", "wv");
        server.settle();
        // After a successful pick, the screen loads the loop asset again in place of the notice.
        assertEquals("file:///android_asset/goesloop.html", shadowOf(goes.webView).getLastLoadedUrl());
        assertEquals("javascript:loadImages(['" + CDN + "GEOCOLOR/20252341210_GOES19-ABI-CONUS-GEOCOLOR-1250x750.jpg'])",
                pageAfterLoad(goes.webView, "goesloop.html"));
        assertEquals("file:///android_asset/satloop.html", shadowOf(sat.webView).getLastLoadedUrl());
        assertTrue(pageAfterLoad(sat.webView, "satloop.html").contains("/eumet/indiano/img/',[\"202508220000_avn.jpg\""));
    }

    /** Opens the screen's popup through its options item and returns the popup's list. */
    private static ListView openPopup(Activity activity, int triggerId) {
        // Pending main-thread work is run first so the trigger view is ready. `performClick`
        // returns true only if the trigger has a click listener.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(triggerId).performClick());
        final PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return findList(popup.getContentView());
    }

    /**
     * Searches depth-first and returns the first ListView in pre-order, or null when the tree
     * holds none. The loop condition rechecks `instanceof`, so a plain View falls straight through
     * to null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * Each adapter item must be a MenuItem. Exactly the item whose condensed title equals
     * `checked` must be checked. The last item titled `code` is clicked, and if none matches,
     * position -1 is clicked. The returned position is not used by the tests shown.
     */
    private static int pick(ListView list, String code, String checked) {
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            final MenuItem item = (MenuItem) list.getAdapter().getItem(i);
            assertEquals(item.getTitleCondensed().toString().equals(checked), item.isChecked());
            if (item.getTitleCondensed().toString().equals(code)) {
                position = i;
            }
        }
        list.performItemClick(null, position, 0);
        return position;
    }

    @Test
    public void bandPopupWarnsWithoutThePurchase() {
        final GOESView view = start(GOESView.class, "URL", STAR, "CDNURL", CDN + "zz/");
        pick(openPopup(view, R.id.goes_popup_trigger), "GEOCOLOR", "14");
        // Without the purchase flag, the pick brings up the warning text.
        final AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(view.getString(R.string.sat_no_imagery_warning),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        // The screen's band stays at 14 and nothing is saved.
        assertEquals("14", view.satelliteInstrument);
        assertNull(view.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).getString("GOES_INSTR", null));
    }

    @Test
    public void bandPopupWithThePurchaseReloadsAStarPageLoop() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).edit()
                .putBoolean("SATELLITEIMAGERY", true).commit();
        final GOESView view = start(GOESView.class, "URL", STAR);
        pick(openPopup(view, R.id.goes_popup_trigger), "GEOCOLOR", "14");
        assertEquals("GEOCOLOR", view.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).getString("GOES_INSTR", null));
        // Requests are taken in order: the band-14 fetch from startup comes first, then the
        // GEOCOLOR fetch from the reload.
        assertTrue(server.takeRequest().getPath().contains("band=14"));
        assertTrue(server.takeRequest().getPath().contains("band=GEOCOLOR"));
    }

    @Test
    public void instrumentPopupWithThePurchaseSavesAndReloads() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).edit()
                .putBoolean("SATELLITEIMAGERY", true).putString("METEO_INSTR", "wv").commit();
        server.serve("/eumet/indiano/txtfiles/avn_names.txt", "img/202508220000_avn.jpg\n".repeat(4));
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), SatelliteView.class)
                .putExtra("URL", "https://www.ospo.noaa.gov/eumet/indiano/").putExtra("METEO", true);
        final SatelliteView view = Robolectric.buildActivity(SatelliteView.class, intent).setup().visible().get();
        // The instrument is read from the saved `METEO_INSTR` value at creation.
        assertEquals("wv", view.instrument);
        pick(openPopup(view, R.id.satellite_popup_trigger), "avn", "wv");
        // No alert dialog appeared at any point, so a purchased pick shows no warning.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("avn", view.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).getString("METEO_INSTR", null));
        final String page = pageAfterLoad(view.webView, "satloop.html");
        assertTrue(page, page.contains("'https://www.ospo.noaa.gov/eumet/indiano/img/',[\"202508220000_avn.jpg\""));
        // The `unavailable` field stays false once the reloaded names hold enough characters for a
        // loop.
        assertFalse(view.unavailable);
    }
}
