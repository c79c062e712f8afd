/*
 * Exercises several screens through LocalServer: a storm list read from an HTML page, the storm
 * image view and its share, and a satellite-layer list built from a WMTS capabilities document
 * with two ways to filter. It also checks action bars on five activities and a quick-start screen
 * that keeps picked menu shortcuts across restarts. The helpers measure and lay out the
 * RecyclerView with id list at 480 by 4000 so its rows exist, read each row's title, and tap a row
 * to capture the intent it started. optionsMenu fills a fresh MenuBuilder through the activity's
 * own create and prepare callbacks, so checked items and hidden groups are whatever the activity
 * sets.
 */
package com.tordetor.NOAANow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class OlderScreens2Test {

    @Rule public final LocalServer server = new LocalServer();

    /**
     * Measuring and laying out with exact sizes makes the RecyclerView bind its rows. Without this
     * it has no children or view holders to read.
     */
    private static RecyclerView list(Activity activity) {
        final RecyclerView list = activity.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /**
     * Reads only the rows attached as children, which is every row that fits in 4000 pixels.
     */
    private static List<String> titles(Activity activity) {
        final RecyclerView list = list(activity);
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        return titles;
    }

    /**
     * Returns the intent the row's click started, or null if the click started nothing.
     */
    private static Intent tap(Activity activity, int position) {
        list(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Menu optionsMenu(Activity activity) {
        // Uses a new menu on each call, so no items are left over from earlier calls.
        final Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nrlStormListOpensTheStormsNewestImageAndSharesIt() throws Exception {
        // One link is relative and has a bold tag in its text. The other is rooted, single-quoted
        // and has a class. The Home link is not a storm and must not be listed. The &amp; in the
        // href must become & so the storm request matches the served path.
        server.serve("/TC.html", "<html><body><a href=\"TC.html\">Home</a><ul>"
                + "<li><a href=\"TC.php?YEAR=2019&amp;BASIN=ATL&amp;STORM_NAME=05L.DORIAN\">05L.<b>DORIAN</b></a></li>"
                + "<li><a class=\"s\" href='/TC.php?YEAR=2019&amp;BASIN=WPAC&amp;STORM_NAME=09W.LEKIMA'>09W.LEKIMA</a></li></ul></body></html>");
        server.serve("/TC.php?YEAR=2019&BASIN=ATL&STORM_NAME=05L.DORIAN",
                "<html><body><img src=\"image_archives/tc2019/ATL/05L.DORIAN/ir/20190901.1200.gif\"></body></html>");
        final NowCoastFeedView storms = Robolectric.buildActivity(NowCoastFeedView.class, new Intent()
                .putExtra("URL", "https://www.nrlmry.navy.mil/TC.html").putExtra("TITLE", "Storms")).setup().get();
        server.settle();
        // Tags inside the link text are dropped, so the first title reads 05L.DORIAN.
        assertEquals(List.of("05L.DORIAN", "09W.LEKIMA"), titles(storms));
        final Intent storm = tap(storms, 0);
        assertEquals(NRLView.class.getName(), storm.getComponent().getClassName());
        assertEquals("05L.DORIAN", storm.getStringExtra("TITLE"));

        final NRLView view = Robolectric.buildActivity(NRLView.class, storm).setup().visible().get();
        server.settle();
        final WebView webView = view.findViewById(R.id.webview);
        // The image screen first loads a local asset page. After onPageFinished it must call
        // loadradar with the image path from the storm page, resolved under the site's atcf_web
        // folder.
        assertEquals("file:///android_asset/radarstatic.html", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/radarstatic.html");
        assertEquals("javascript:loadradar('https://www.nrlmry.navy.mil/atcf_web/image_archives/tc2019/ATL/05L.DORIAN/ir/20190901.1200.gif');",
                shadowOf(webView).getLastLoadedUrl());

        // This screen shares its snapshot under a different file name from the radar screen.
        SnapshotShare.assertShares(view, webView, "NOAANow.png");
    }

    @Test
    public void missingStormListOrImageShowsNoListAndTheUnavailablePage() throws Exception {
        // TC.html is not served, so the list request gets a 404 and the list is hidden.
        final NowCoastFeedView storms = Robolectric.buildActivity(NowCoastFeedView.class,
                new Intent().putExtra("URL", "https://www.nrlmry.navy.mil/TC.html")).setup().get();
        server.settle();
        assertEquals(View.GONE, storms.findViewById(R.id.list).getVisibility());
        // The page mentions image_archives but has no img tag, so no image URL is found and the
        // unavailable-message page is loaded.
        server.serve("/TC.php?STORM_NAME=01E", "<html><body>image_archives/ but no image</body></html>");
        final NRLView view = Robolectric.buildActivity(NRLView.class,
                new Intent().putExtra("URL", "https://www.nrlmry.navy.mil/TC.php?STORM_NAME=01E")).setup().get();
        server.settle();
        final WebView webView = view.findViewById(R.id.webview);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("The information is currently unavailable."));
    }

    @Test
    public void nasaLayerListFiltersBySearchAndDialogAndOpensTheMapWithTheLayer() throws Exception {
        // The four placeholders are the title, the legend name, the tile matrix set and the
        // resource folder. Every layer has two time ranges with a one-day period.
        final String layer = "<Layer><ows:Title>%s</ows:Title><Style><LegendURL xlink:href=\"https://gibs.earthdata.nasa.gov/legends/%s_H.svg\"/></Style>"
                + "<Dimension><ows:Identifier>Time</ows:Identifier><Value>2012-05-08/2013-01-01/P1D</Value><Value>2015-01-01/2024-01-01/P1D</Value></Dimension>"
                + "<TileMatrixSetLink><TileMatrixSet>%s</TileMatrixSet></TileMatrixSetLink>"
                + "<ResourceURL format=\"image/png\" template=\"https://gibs.earthdata.nasa.gov/wmts/epsg3857/best/%s/default/{Time}/{TileMatrixSet}/{TileMatrix}/{TileRow}/{TileCol}.png\"/></Layer>";
        server.serve("/wmts/epsg3857/best/1.0.0/WMTSCapabilities.xml", "<?xml version=\"1.0\"?><Capabilities xmlns=\"http://www.opengis.net/wmts/1.0\" "
                + "xmlns:ows=\"http://www.opengis.net/ows/1.1\" xmlns:xlink=\"http://www.w3.org/1999/xlink\"><Contents>"
                + String.format(layer, "Sea Ice", "Ice", "GoogleMapsCompatible_Level7", "Ice")
                + String.format(layer, "Arctic Only", "Arctic", "EPSG3413_250m", "Arctic")
                + String.format(layer, "True Color", "TrueColor", "GoogleMapsCompatible_Level9", "TrueColor") + "</Contents></Capabilities>");
        final WMSTLayerListView list = Robolectric.buildActivity(WMSTLayerListView.class,
                new Intent().putExtra("TITLE", "NASA")).setup().get();
        server.settle();
        // Arctic Only is left out. It is the one layer whose tile matrix set is not a
        // GoogleMapsCompatible one.
        assertEquals(List.of("Sea Ice", "True Color"), titles(list));

        // The search view filters as its query changes and ignores case, so "color" matches True
        // Color. An empty query brings back the full list.
        final RoboMenu menu = new RoboMenu(list);
        list.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery("color", false);
        assertEquals(List.of("True Color"), titles(list));
        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery("", false);
        assertEquals(List.of("Sea Ice", "True Color"), titles(list));

        // The dialog's text filters the whole list again, not what the search view left.
        assertTrue(list.onOptionsItemSelected(new RoboMenuItem(R.id.menusearch)));
        // The layer list starts the search dialog for a result with request code 100.
        final ShadowActivity.IntentForResult ask = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(100, ask.requestCode);
        final SearchDialog dialog = Robolectric.buildActivity(SearchDialog.class, ask.intent).setup().get();
        final EditText text = dialog.findViewById(R.id.searchtext);
        text.setText("ICE");
        // The search action finishes the dialog with RESULT_OK. Passing its result intent back
        // through receiveResult filters the full list, and "ICE" matches Sea Ice regardless of
        // case.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        shadowOf(list).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        assertEquals(List.of("Sea Ice"), titles(list));

        final Intent map = tap(list, 0);
        assertEquals(MapView.class.getName(), map.getComponent().getClassName());
        assertEquals(1, map.getIntExtra("LAYERTYPE", 0));
        // The resource template loses its Time segment, and its tile placeholders become
        // {z}/{y}/{x}. The image format goes to EXT, and MAXZOOM 7 comes from Level7 in the matrix
        // set name. STARTDATE is the first range's start, ENDDATE is the last range's end, and
        // INTERVAL is the unit letter of the P1D period.
        assertEquals("https://gibs.earthdata.nasa.gov/wmts/epsg3857/best/Ice/default/GoogleMapsCompatible_Level7/{z}/{y}/{x}", map.getStringExtra("URL"));
        assertEquals("png", map.getStringExtra("EXT"));
        assertEquals(7, map.getIntExtra("MAXZOOM", 0));
        assertEquals("2012-05-08", map.getStringExtra("STARTDATE"));
        assertEquals("2024-01-01", map.getStringExtra("ENDDATE"));
        assertEquals('D', map.getCharExtra("INTERVAL", ' '));
        assertEquals("https://gibs.earthdata.nasa.gov/legends/Ice_H.svg", map.getStringExtra("LEGEND"));
    }

    @Test
    public void olderScreensShowTheirMenusInAnActionBarInTheLightTheme() {
        // Screens and items pair by index: each screen must have an action bar whose menu holds
        // the item at the same position.
        final Activity[] screens = {
                Robolectric.buildActivity(AVSatelliteView.class, new Intent().putExtra("URL", "https://www.cpc.ncep.noaa.gov/x")).setup().visible().get(),
                Robolectric.buildActivity(JTWCView.class, new Intent().putExtra("URL", "https://www.metoc.navy.mil/x.jpg")).setup().visible().get(),
                Robolectric.buildActivity(NRLView.class, new Intent().putExtra("URL", "https://www.nrlmry.navy.mil/TC.php")).setup().visible().get(),
                Robolectric.buildActivity(WMSTLayerListView.class).setup().visible().get(),
                Robolectric.buildActivity(CustomMenuView.class).setup().visible().get()};
        final int[] items = {R.id.share, R.id.share, R.id.share, R.id.search, R.id.weather_radar};
        // Runs pending main-thread work for 100 ms so the windows can build their action bar
        // menus.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < screens.length; i++) {
            assertNotNull(screens[i].getActionBar());
            // The menu that the window's action bar was given.
            final Object panel = ReflectionHelpers.callInstanceMethod(screens[i].getWindow(), "getPanelState",
                    ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
            assertNotNull(((Menu) ReflectionHelpers.getField(panel, "menu")).findItem(items[i]));
        }
    }

    @Test
    public void quickStartStoresPickedShortcutsListsThemAfterARestartAndStartsThem() {
        // Starting the quick-start screen sets the shared TitleView.customMenuSelected flag and
        // opens a dialog.
        ActivityController<CustomMenuView> controller = Robolectric.buildActivity(CustomMenuView.class).setup().visible();
        CustomMenuView page = controller.get();
        assertTrue(TitleView.customMenuSelected);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Menu menu = optionsMenu(page);
        // Without the storm purchase the global tropics group is gone.
        assertNull(menu.findItem(R.id.above_temp));
        // Each pick stores a shortcut, and the list shows the shortcuts in the order they were
        // picked.
        page.onOptionsItemSelected(menu.findItem(R.id.weather_radar));
        page.onOptionsItemSelected(menu.findItem(R.id.npole1_gray));
        page.onOptionsItemSelected(menu.findItem(R.id.cyclone_track));
        controller.pause().stop().destroy();

        // A brand-new activity is built, so the list can come only from what was stored.
        controller = Robolectric.buildActivity(CustomMenuView.class).setup().visible();
        page = controller.get();
        assertEquals(List.of("Weather Radar", "North Polar 1 - Grayscale", "NRL Tropical Cyclones"), titles(page));
        final Intent radar = tap(page, 0);
        assertEquals(USRadarView.class.getName(), radar.getComponent().getClassName());
        assertEquals("https://radar.weather.gov/Conus/Loop/NatLoop.gif", radar.getStringExtra("URL"));
        final Intent satellite = tap(page, 1);
        assertEquals(AVSatelliteView.class.getName(), satellite.getComponent().getClassName());
        assertEquals("North Polar 1", satellite.getStringExtra("TITLE"));
        // The grayscale North Polar pick passes region g with COLOR set to false.
        assertEquals("g", satellite.getStringExtra("SATREGION"));
        assertFalse(satellite.getBooleanExtra("COLOR", true));

        // A stored shortcut shows checked, and picking it again removes it.
        menu = optionsMenu(page);
        // Picking a stored item removes it, and the list loses that row.
        assertTrue(menu.findItem(R.id.npole1_gray).isChecked());
        page.onOptionsItemSelected(menu.findItem(R.id.npole1_gray));
        assertEquals(List.of("Weather Radar", "NRL Tropical Cyclones"), titles(page));

        // With the storm purchase, each precipitation outlook opens its own map.
        controller.pause().stop().destroy();
        // Writing STORMS into PrefsFile turns on the storm menu items for the next activity
        // created.
        page.getSharedPreferences("PrefsFile", Activity.MODE_PRIVATE).edit().putBoolean("STORMS", true).commit();
        page = Robolectric.buildActivity(CustomMenuView.class).setup().visible().get();
        menu = optionsMenu(page);
        page.onOptionsItemSelected(menu.findItem(R.id.upper_precip));
        page.onOptionsItemSelected(menu.findItem(R.id.upper_precip2));
        // Rows 2 and 3 come after the two shortcuts kept from before, in the order they were
        // picked.
        assertTrue(tap(page, 2).getStringExtra("URL").endsWith("/WET_WK1.kml"));
        assertTrue(tap(page, 3).getStringExtra("URL").endsWith("/WET_WK2.kml"));

        // Picking custommenu finishes the screen and clears the shared flag.
        page.onOptionsItemSelected(menu.findItem(R.id.custommenu));
        assertTrue(page.isFinishing());
        assertFalse(TitleView.customMenuSelected);
    }
}
