/*
 * Drives MapView through the LocalServer rule, which answers each request from the bodies given
 * with serve. Each test starts the activity with LAYERTYPE, TITLE and URL extras and waits for the
 * request with settle. It plays the page's part by calling onDomReady on the JavaScript interface
 * named Android and answering the createMap callback. The scripts the activity then evaluates are
 * parsed back into JSON to check the markers, polygons, polygon style or tile layer it sent. Data
 * and page readiness are tested arriving in both orders. Other tests check that the tropics list
 * opens the right map and that empty data or a dead server shows the no-items dialog.
 */
package com.tordetor.NOAANow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

    /**
     * For each test the rule points the app's shared HTTP client at a fresh local server and shuts
     * that server down afterwards. Any path not given with serve gets a 404.
     */
    @Rule
    public final LocalServer server = new LocalServer();

    /**
     * The list test also uses this URL as a base, swapping the week number to get the week-2 file.
     */
    private static final String TC_WK1 = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/TC_WK1.kml";

    /**
     * Builds one KML Placemark whose Snippet is the title and whose description is "obs " plus the
     * title. A null href leaves out the Style block, so the feature has no icon.
     */
    private static String placemark(String title, String href, String coordinates) {
        return "<Placemark><Snippet>" + title + "</Snippet><description>obs " + title + "</description>"
                + (href == null ? "" : "<Style><IconStyle><Icon><href>" + href + "</href></Icon></IconStyle></Style>")
                + "<Point><coordinates>" + coordinates + "</coordinates></Point></Placemark>";
    }

    private static String buoys(String folders) {
        return "<?xml version=\"1.0\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Folder>"
                + folders + "</Folder></Document></kml>";
    }

    /**
     * setup runs create, start and resume, so the activity's request is already under way on
     * return. A null url is put in as a null URL extra.
     */
    private static MapView start(int layerType, String url) {
        final Intent intent = new Intent().putExtra("LAYERTYPE", layerType).putExtra("TITLE", "Map").putExtra("URL", url);
        return Robolectric.buildActivity(MapView.class, intent.setClassName("com.tordetor.NOAANow",
                "com.tordetor.NOAANow.MapView")).setup().get();
    }

    /** The page reports it is ready and runs createMap; returns the script the page gets next. */
    private static String pageReady(MapView view) {
        ((MapJsInterface) shadowOf(view.mapWebView).getJavascriptInterface("Android")).onDomReady();
        // After onDomReady the activity must have evaluated createMap at 0.0, 51.49. Invoking its
        // callback with null and then running the main looper lets the activity post its next
        // script, which is returned as the last evaluated one.
        final ShadowWebView web = shadowOf(view.mapWebView);
        assertEquals("javascript:createMap(0.0, 51.49)", web.getLastEvaluatedJavascript());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        shadowOf(Looper.getMainLooper()).idle();
        return web.getLastEvaluatedJavascript();
    }

    /**
     * Cuts off "function(" and the final ")" and wraps the rest in brackets, so the call's
     * arguments parse as one JSON array. For example, addPolygons({...},{...}) gives the features
     * at index 0 and the style at index 1. The check fails if the script has any other prefix.
     */
    private static JSONObject argument(String script, String function, int index) throws Exception {
        assertTrue(script, script.startsWith(function + "("));
        return new JSONArray("[" + script.substring(function.length() + 1, script.length() - 1) + "]").getJSONObject(index);
    }

    @Test
    public void buoyMapPutsEachBuoyWithTheIconOfItsKind() throws Exception {
        // Nested folders hold a moored buoy whose coordinates have spaces and an altitude, a rig
        // with a relative icon href, a point with no icon, and BAD, whose single number cannot
        // form a point.
        server.serve("/kml/marineobs_as_kml.php?sort=owner", buoys(
                "<Folder>" + placemark("41001", "https://www.ndbc.noaa.gov/images/maps/markers/mooredbuoy.png", "-72.7, 34.7,0")
                        + placemark("RIG", "oilrig_ship.png", "-90.1,28.2") + "</Folder>"
                        + "<Folder>" + placemark("X", null, "1.5,50.25") + placemark("BAD", null, "7") + "</Folder>"));
        final MapView view = start(3, null);
        server.settle();
        // The data has been handled, but the page has not reported ready yet, so the spinner is
        // still shown.
        assertEquals(View.VISIBLE, view.spinnerWebView.getVisibility());
        final JSONArray features = argument(pageReady(view), "addMarkers", 0).getJSONArray("features");
        // Three features, not four, because BAD is dropped.
        assertEquals(3, features.length());
        final JSONObject first = features.getJSONObject(0);
        // The spaces and the third value are dropped, leaving longitude then latitude.
        assertEquals("[-72.7,34.7]", first.getJSONObject("geometry").getJSONArray("coordinates").toString());
        assertEquals("41001", first.getJSONObject("properties").getString("title"));
        assertEquals("obs 41001", first.getJSONObject("properties").getString("description"));
        assertEquals("[20,20]", first.getJSONObject("properties").getJSONArray("icon_size").toString());
        // The icon is chosen by the kind in the href rather than copied: mooredbuoy gives
        // buoy.png, oilrig_ship gives oilrig.png, and a missing href falls back to reddot.png.
        assertEquals("buoy.png", first.getJSONObject("properties").getString("icon"));
        assertEquals("oilrig.png", features.getJSONObject(1).getJSONObject("properties").getString("icon"));
        assertEquals("reddot.png", features.getJSONObject(2).getJSONObject("properties").getString("icon"));
        assertEquals(View.GONE, view.spinnerWebView.getVisibility());
    }

    @Test
    public void tropicsMapDrawsEachRingAsAPolygonInThePolyStyleColour() throws Exception {
        // One placemark refers to the style tc and has an outer ring and an inner ring, with
        // newlines and spaces in the inner ring. A second placemark has empty coordinates.
        server.serve("/products/precip/CWlink/ghazards/KMZs/TC_WK1.kml", "<?xml version=\"1.0\"?><kml><Document>"
                + "<Style id=\"tc\"><LineStyle><color>ff000000</color></LineStyle><PolyStyle><color>7f0080ff</color></PolyStyle></Style>"
                + "<Placemark><styleUrl>#tc</styleUrl><Polygon>"
                + "<outerBoundaryIs><LinearRing><coordinates>10,0,0 20,0,0 20,10,0 10,0,0</coordinates></LinearRing></outerBoundaryIs>"
                + "<innerBoundaryIs><LinearRing><coordinates>\n 12, 1 13,1 12,2 12,1\n</coordinates></LinearRing></innerBoundaryIs>"
                + "</Polygon></Placemark><Placemark><Polygon><coordinates></coordinates></Polygon></Placemark></Document></kml>");
        // Layer type 4 reads KML polygons from the URL extra.
        final MapView view = start(4, TC_WK1);
        // Here the page is ready before the data has been handled.
        pageReady(view);
        server.settle();
        final String script = shadowOf(view.mapWebView).getLastEvaluatedJavascript();
        final JSONArray features = argument(script, "addPolygons", 0).getJSONArray("features");
        // Each ring becomes its own polygon feature, and the empty placemark adds none.
        assertEquals(2, features.length());
        assertEquals("[[[10,0],[20,0],[20,10],[10,0]]]", features.getJSONObject(0).getJSONObject("geometry").getJSONArray("coordinates").toString());
        assertEquals("[[[12,1],[13,1],[12,2],[12,1]]]", features.getJSONObject(1).getJSONObject("geometry").getJSONArray("coordinates").toString());
        final JSONObject style = argument(script, "addPolygons", 1);
        // KML colours are aabbggrr. So 7f0080ff is alpha 7f, blue 00, green 80 and red ff, which
        // gives #ff8000 with fill opacity 127/255. The outline takes the same colour, not the
        // LineStyle's black.
        assertEquals("#ff8000", style.getString("fillColor"));
        assertEquals("#ff8000", style.getString("color"));
        assertEquals(127 / 255.0, style.getDouble("fillOpacity"), 1e-9);
        assertEquals(View.GONE, view.spinnerWebView.getVisibility());
    }

    @Test
    public void nasaImageryMapAddsItsTileLayer() throws Exception {
        final String template = "https://gibs.earthdata.nasa.gov/wmts/epsg3857/best/VIIRS/default/2025-01-01/GoogleMapsCompatible_Level9/{z}/{y}/{x}.jpg";
        // Layer type 8 sends addTileLayer with the URL template unchanged, maxZoom 8 and 256-pixel
        // tiles.
        final JSONObject options = argument(pageReady(start(8, template)), "addTileLayer", 0);
        assertEquals(template, options.getString("url"));
        assertEquals("Images from NASA LANCE", options.getString("attribution"));
        assertEquals(8, options.getInt("maxZoom"));
        assertEquals(256, options.getInt("tileSize"));
    }

    @Test
    public void tropicsListOpensTheMapOfTheChosenWeekAndHazard() {
        final KMLListView list = Robolectric.buildActivity(KMLListView.class).setup().visible().get();
        final RecyclerView rows = list.findViewById(R.id.list);
        // Lays out rows tall enough that positions 5 to 7 have bound view holders.
        rows.layout(0, 0, 480, 3000);
        // performClick returns false when a row has no click listener, so row 6 opens nothing. Row
        // 7 opens the week-2 cyclone formation map with layer type 4.
        assertFalse(rows.findViewHolderForAdapterPosition(6).itemView.performClick());
        assertTrue(rows.findViewHolderForAdapterPosition(7).itemView.performClick());
        final Intent map = shadowOf(list).getNextStartedActivity();
        assertEquals(MapView.class.getName(), map.getComponent().getClassName());
        assertEquals(4, map.getIntExtra("LAYERTYPE", 0));
        assertEquals(list.getString(R.string.cyclone_formation), map.getStringExtra("TITLE"));
        assertEquals(TC_WK1.replace("WK1", "WK2"), map.getStringExtra("URL"));
        // Row 5 opens the week-1 cold hazard file.
        rows.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertTrue(shadowOf(list).getNextStartedActivity().getStringExtra("URL").endsWith("/COLD_WK1.kml"));
    }

    /**
     * Waits for the request, then expects the no-items message with the spinner hidden, and
     * expects the positive button to close the dialog once the looper runs.
     */
    private void assertNoItemsDialogShown(MapView view) throws Exception {
        server.settle();
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(view.getString(R.string.feedview_no_items), shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, view.spinnerWebView.getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyResultOrFailedRequestShowsNoItemsDialog() throws Exception {
        // The buoy map gets one empty folder. TC_WK1 is not served yet, so the tropics map gets a
        // 404.
        server.serve("/kml/marineobs_as_kml.php?sort=owner", buoys("<Folder></Folder>"));
        assertNoItemsDialogShown(start(3, null));
        assertNoItemsDialogShown(start(4, TC_WK1));
        // A KML document with no placemarks must give the same dialog.
        server.serve("/products/precip/CWlink/ghazards/KMZs/TC_WK1.kml", "<kml><Document></Document></kml>");
        assertNoItemsDialogShown(start(4, TC_WK1));
        // Once the server is shut down, both requests fail to connect and must still end in the
        // dialog.
        server.server.shutdown();
        assertNoItemsDialogShown(start(3, null));
        assertNoItemsDialogShown(start(4, TC_WK1));
    }
}
