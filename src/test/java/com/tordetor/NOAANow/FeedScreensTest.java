/*
 * Tests the feed list screen and the screens its rows open, using a local HTTP server whose serve
 * method maps a path to a response body. Each test builds FeedView with a VIEW number (2
 * hurricane, 6 severe, 5 NASA layers, 7 image of the day), lets the fetch finish through settle,
 * lays the list out so that every row has a view, and reads the titles or taps a row. The tapped
 * row's Intent then builds CycloneView, SevereView, ImageView or MapView, and the test reads back
 * the page that screen loaded. Further tests cover search filtering, recreation while a fetch is
 * pending, and empty or failed fetches.
 */
package com.tordetor.NOAANow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FeedScreensTest {

    /**
     * The screens are given full public URLs, while serve registers bodies by path alone.
     */
    @Rule public final LocalServer server = new LocalServer();

    /**
     * The image-of-the-day listing, which view 7 fetches without a URL extra.
     */
    private static final String NESDIS = "/real-time-imagery/imagery-collections/image-of-the-day";

    private static String item(String title, String link, long date, String more) {
        // Locale.US keeps the day and month names English, as RSS pubDate needs, whatever the
        // device locale is.
        final String pubDate = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(new Date(date));
        // more is placed inside the item after pubDate, for a description or an enclosure.
        return "<item><title>" + title + "</title><link>" + link + "</link><pubDate>" + pubDate + "</pubDate>" + more + "</item>\n";
    }

    private static String rss(String items) {
        return "<?xml version=\"1.0\"?>\n<rss version=\"2.0\"><channel><title>Feed</title>\n" + items + "</channel></rss>\n";
    }

    private FeedView feed(int view, String url) throws InterruptedException {
        final FeedView feedView = Robolectric.buildActivity(FeedView.class,
                new Intent().putExtra("VIEW", view).putExtra("URL", url)).setup().get();
        // settle runs after the screen starts its fetch and before any result is read.
        server.settle();
        return feedView;
    }

    private static RecyclerView list(FeedView view) {
        final RecyclerView list = view.findViewById(R.id.list);
        // A 20000-pixel-tall layout gives every row a child view (37 in the severe test);
        // getChildAt only reaches rows that have been laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        return list;
    }

    private static List<String> titles(FeedView view) {
        final RecyclerView list = list(view);
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children are read in layout order, so the list comes out top to bottom.
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /** Taps the row and returns the Intent it starts. */
    private static Intent tap(FeedView view, int row) {
        list(view).getChildAt(row).performClick();
        return shadowOf(view).getNextStartedActivity();
    }

    private static String page(android.webkit.WebView webView) {
        // The page a screen built itself and loaded with loadDataWithBaseURL, not a URL it opened.
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void hurricaneFeedListsItemsByDateWithTheBasinRowsAndOpensCycloneView() throws Exception {
        final long now = System.currentTimeMillis();
        final String cone = "<description><![CDATA[<a href=\"https://www.nhc.noaa.gov/graphics_at1.shtml\">"
                + "<img src=\"https://www.nhc.noaa.gov/storm_graphics/AT01/AL012025_5day_cone_with_line_and_wind_sm2.png\"></a>]]></description>";
        // Seven items: the zip, kmz and xml links and the pdf enclosure are expected to drop out;
        // the rest are listed newest first, with the three basin rows placed between the graphics
        // item, dated a day ahead, and the cone, dated two days back.
        server.serve("/index-at.xml", rss(
                item("Advisory 1", "https://www.nhc.noaa.gov/text/MIATCPAT1.shtml", now - 3 * 86400000L, "")
                + item("<![CDATA[Tropical Storm Ana Graphics]]>", "https://www.nhc.noaa.gov/graphics_at1.shtml", now + 86400000L, cone)
                + item("Ana GIS", "https://www.nhc.noaa.gov/gis/al012025.zip", now, "")
                + item("Ana KMZ", "https://www.nhc.noaa.gov/gis/al012025.kmz", now, "")
                + item("Ana RSS", "https://www.nhc.noaa.gov/nhc_at1.xml", now, "")
                + item("Ana report", "https://www.nhc.noaa.gov/data/ana.htm", now, "<enclosure url=\"https://www.nhc.noaa.gov/ana.pdf\" type=\"application/pdf\"/>")
                + item("Ana cone", "https://www.nhc.noaa.gov/cone.htm", now - 2 * 86400000L, "<enclosure url=\"https://www.nhc.noaa.gov/cone.png\" type=\"image/png\"/>")));
        final FeedView view = feed(2, "https://www.nhc.noaa.gov/index-at.xml");
        assertEquals(List.of("Tropical Storm Ana Graphics", "Tropical Weather Discussion", "Marine Weather Discussion",
                "Monthly Tropical Summary", "Ana cone", "Advisory 1"), titles(view));

        final Intent graphics = tap(view, 0);
        assertEquals(CycloneView.class.getName(), graphics.getComponent().getClassName());
        assertEquals("https://www.nhc.noaa.gov/graphics_at1.shtml", graphics.getStringExtra("URL"));
        // The graphics row opens CycloneView with its summary link and basin 2.
        assertTrue(graphics.getBooleanExtra("SUMMARYLINK", false));
        assertEquals(2, graphics.getIntExtra("CYCLONEBASIN", 0));
        final CycloneView cyclone = Robolectric.buildActivity(CycloneView.class, graphics).setup().get();
        // The page holds the full-size cone, _sm2 removed from its name, still inside the
        // description's link.
        assertTrue(page(cyclone.webView).contains("<a href=\"https://www.nhc.noaa.gov/graphics_at1.shtml\">"
                + "<img src=\"https://www.nhc.noaa.gov/storm_graphics/AT01/AL012025_5day_cone_with_line_and_wind.png\"></a></body>"));

        // A discussion row has only its link, which CycloneView opens.
        final CycloneView discussion = Robolectric.buildActivity(CycloneView.class, tap(view, 1)).setup().get();
        // A discussion row is not from the feed, yet it opens a fixed mobile page.
        assertEquals("https://www.nhc.noaa.gov/mobile/refresh/MIATWDAT+html/", shadowOf(discussion.webView).getLastLoadedUrl());
    }

    @Test
    public void severeFeedKeeps37NewestFirstAndSevereViewShowsTheFullSizeImage() throws Exception {
        final StringBuilder items = new StringBuilder();
        // Forty items, an hour apart, with MD i newer as i grows; only item 35 uses a _small.png
        // thumbnail, every other one _sm.gif.
        for (int i = 0; i < 40; i++) {
            items.append(item("MD " + i, "https://www.spc.noaa.gov/products/md/md" + i + ".html", 1700000000000L + i * 3600000L,
                    "<description><![CDATA[<a href=\"https://www.spc.noaa.gov/products/md/md" + i + ".html\"><img src=\"https://www.spc.noaa.gov/products/md/mcd"
                    + i + (i == 35 ? "_small.png" : "_sm.gif") + "\"></a><pre>Text " + i + "</pre>]]></description>"));
        }
        server.serve("/products/spcrss.xml", rss(items.toString()));
        final FeedView view = feed(6, "https://www.spc.noaa.gov/products/spcrss.xml");
        final List<String> titles = titles(view);
        // The list holds MD 0 to MD 36, the first 37 items of the feed, newest first; MD 37 to 39
        // do not appear.
        assertEquals(37, titles.size());
        assertEquals("MD 36", titles.get(0));
        assertEquals("MD 0", titles.get(36));

        final Intent md = tap(view, 0);
        assertEquals(SevereView.class.getName(), md.getComponent().getClassName());
        assertEquals("https://www.spc.noaa.gov/products/md/md36.html", md.getStringExtra("URL"));
        final SevereView severe = Robolectric.buildActivity(SevereView.class, md).setup().get();
        // SevereView drops the _sm suffix from the thumbnail's name, for example mcd36_sm.gif
        // becomes mcd36.gif, and puts the description's pre text after a line break.
        assertTrue(page(severe.webView).endsWith("<img src=\"https://www.spc.noaa.gov/products/md/mcd36.gif\"><br><pre>Text 36</pre></body></html>"));
        final SevereView png = Robolectric.buildActivity(SevereView.class, tap(view, 1)).setup().get();
        // The _small suffix is dropped too: mcd35_small.png becomes mcd35.png.
        assertTrue(page(png.webView).endsWith("<img src=\"https://www.spc.noaa.gov/products/md/mcd35.png\"><br><pre>Text 35</pre></body></html>"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageOfTheDayOpensTheArticlePageAndSharesItsSnapshot() throws Exception {
        // The second title carries the later dc:date, so it must be listed first.
        server.serve(NESDIS, "<html><body>"
                + "<div class=\"views-field-title\"><span><a href=\"/news/older\" hreflang=\"en\">Older</a></span></div>"
                + "<span property=\"dc:date\" content=\"2025-01-09T12:00:00-0500\"></span>"
                + "<div class=\"views-field-title\"><span><a href=\"/news/dust\" hreflang=\"en\">Saharan Dust</a></span></div>"
                + "<span property=\"dc:date\" content=\"2025-01-10T12:00:00-0500\"></span></body></html>");
        final FeedView view = feed(7, null);
        assertEquals(List.of("Saharan Dust", "Older"), titles(view));
        final Intent dust = tap(view, 0);
        // The relative href is joined to the site's host to form the article URL.
        assertEquals("https://www.nesdis.noaa.gov/news/dust", dust.getStringExtra("URL"));
        assertEquals("Saharan Dust", dust.getStringExtra("TITLE"));

        // The header image lies outside the article and the footer paragraph after it, so neither
        // may appear; the paragraph nested in a div and the one with a class attribute must.
        server.serve("/news/dust", "<html><header><img src=\"/logo.svg\"></header><article><h1>Saharan Dust</h1>"
                + "<picture><img loading=\"lazy\" src=\"/s3/dust.jpg\" alt=\"dust\"></picture>"
                + "<p>Dust crossed the Atlantic.</p><div><p class=\"c\">It reached Florida.</p></div></article>"
                + "<footer><p>Contact</p></footer></html>");
        final ImageView image = Robolectric.buildActivity(ImageView.class, dust).setup().visible().get();
        server.settle();
        // The site root is the base URL, so relative image paths such as /s3/dust.jpg resolve
        // against it.
        assertEquals("https://www.nesdis.noaa.gov/", shadowOf(image.webView).getLastLoadDataWithBaseURL().baseUrl);
        // The built page ends in an open img tag; OverlayHost appends only the src attribute and a
        // closing bracket, so the lazy and alt attributes are dropped, giving img
        // src="/s3/dust.jpg".
        assertTrue(page(image.webView).endsWith("<h1>Saharan Dust</h1><img src=\"/s3/dust.jpg\">"
                + "<p>Dust crossed the Atlantic.</p><p class=\"c\">It reached Florida.</p></body></html>"));

        SnapshotShare.assertShares(image, image.webView, "NOAANow.png");
    }

    private void serveNasaLayers() {
        // Each layer has a title, a tile matrix set and a JPEG tile template; only the
        // GoogleMapsCompatible sets are expected to be listed, so the EPSG3413 layer drops out.
        final String layer = "<Layer><ows:Title>%s</ows:Title><TileMatrixSetLink><TileMatrixSet>%s</TileMatrixSet></TileMatrixSetLink>"
                + "<ResourceURL format=\"image/jpeg\" template=\"https://gibs.earthdata.nasa.gov/wmts/epsg3857/best/%s/default/{Time}/{TileMatrixSet}/{TileMatrix}/{TileRow}/{TileCol}.jpg\"/></Layer>";
        server.serve("/wmts/epsg3857/best/1.0.0/WMTSCapabilities.xml", "<?xml version=\"1.0\"?><Capabilities xmlns=\"http://www.opengis.net/wmts/1.0\" "
                + "xmlns:ows=\"http://www.opengis.net/ows/1.1\"><Contents>"
                + String.format(layer, "Sea Ice", "GoogleMapsCompatible_Level7", "Ice")
                + String.format(layer, "Arctic Only", "EPSG3413_250m", "Arctic")
                + String.format(layer, "True Color", "GoogleMapsCompatible_Level9", "TrueColor") + "</Contents></Capabilities>");
    }

    @Test
    public void nasaListKeepsGoogleLayersFiltersBySearchAndOpensTheTileMap() throws Exception {
        serveNasaLayers();
        final FeedView view = feed(5, null);
        assertEquals(List.of("Sea Ice", "True Color"), titles(view));

        // A MenuBuilder lets the test inflate the options menu without a toolbar and reach the
        // SearchView.
        final MenuBuilder menu = new MenuBuilder(view);
        assertTrue(view.onCreateOptionsMenu(menu));
        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery("color", false);
        assertEquals(List.of("True Color"), titles(view));
        final Intent map = tap(view, 0);
        assertEquals(MapView.class.getName(), map.getComponent().getClassName());
        // A NASA row opens the map with layer type 8.
        assertEquals(8, map.getIntExtra("LAYERTYPE", 0));
        // The template turns into a map tile URL: the Time part is removed, TileMatrixSet is
        // filled with the layer's set, TileMatrix, TileRow and TileCol become {z}, {y} and {x},
        // and .jpg is dropped.
        assertEquals("https://gibs.earthdata.nasa.gov/wmts/epsg3857/best/TrueColor/default/GoogleMapsCompatible_Level9/{z}/{y}/{x}",
                map.getStringExtra("URL"));
        // A wider query searches the whole list again, not what the narrower one left.
        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery("e", false);
        assertEquals(List.of("Sea Ice", "True Color"), titles(view));
        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery("ice", false);
        assertEquals(List.of("Sea Ice"), titles(view));
        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery("", false);
        assertEquals(List.of("Sea Ice", "True Color"), titles(view));
        // Collapsing the search view leaves the whole list showing.
        menu.findItem(R.id.search).collapseActionView();
        assertEquals(List.of("Sea Ice", "True Color"), titles(view));
    }

    @Test
    public void aFilteredNasaListIsWholeAfterARecreation() throws Exception {
        serveNasaLayers();
        final ActivityController<FeedView> controller = Robolectric.buildActivity(FeedView.class, new Intent().putExtra("VIEW", 5)).setup();
        server.settle();
        final MenuBuilder menu = new MenuBuilder(controller.get());
        controller.get().onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery("color", false);
        assertEquals(List.of("True Color"), titles(controller.get()));
        // Recreating the screen after filtering must bring back the whole list, not the filtered
        // one.
        controller.recreate();
        assertEquals(List.of("Sea Ice", "True Color"), titles(controller.get()));
    }

    /** Each fetch is answered while its list is torn down for a recreation; the new list is told. */
    @Test
    public void answersThatComeWhileTheListIsRecreatedReachTheNewList() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // A dropped connection for the first, a 404 for the other three.
        final int[] kinds = {6, 6, 5, 7};
        for (int i = 0; i < kinds.length; i++) {
            final int kind = kinds[i];
            final boolean dropped = i == 0;
            final CountDownLatch destroyed = new CountDownLatch(1);
            server.server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                    // The request is held until the old screen has been destroyed, or 5 seconds at
                    // most, so the answer arrives during the recreation.
                    destroyed.await(5, TimeUnit.SECONDS);
                    return dropped ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
                            : new MockResponse().setResponseCode(404);
                }
            });
            // setup starts the fetch that the dispatcher holds.
            final ActivityController<FeedView> controller = Robolectric.buildActivity(FeedView.class,
                    new Intent().putExtra("VIEW", kind).putExtra("URL", "https://www.spc.noaa.gov/products/spcrss.xml")).setup();
            final Application.ActivityLifecycleCallbacks answerNow = new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityCreated(Activity a, Bundle b) { }
                @Override public void onActivityStarted(Activity a) { }
                @Override public void onActivityResumed(Activity a) { }
                @Override public void onActivityPaused(Activity a) { }
                @Override public void onActivityStopped(Activity a) { }
                @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
                @Override
                public void onActivityDestroyed(Activity a) {
                    destroyed.countDown();
                    for (int n = 0; n < 250 && NOAANowApp.getInstance().httpClient.dispatcher().runningCallsCount() > 0; n++) {
                        LockSupport.parkNanos(20_000_000L);
                    }
                }
            };
            // The callbacks are registered only around the recreation, so only the old screen's
            // destroy releases the request.
            app.registerActivityLifecycleCallbacks(answerNow);
            controller.recreate();
            app.unregisterActivityLifecycleCallbacks(answerNow);
            server.settle();
            // The new screen must show the empty view for the answer that reached the old one.
            assertEquals(View.VISIBLE, controller.get().findViewById(R.id.empty_view).getVisibility());
        }
    }

    @Test
    public void nasaSearchTitlesAsksSearchDialogAndFiltersTheListByItsText() throws Exception {
        serveNasaLayers();
        final FeedView view = feed(5, null);
        final MenuBuilder menu = new MenuBuilder(view);
        view.onCreateOptionsMenu(menu);
        assertTrue(view.onOptionsItemSelected(menu.findItem(R.id.menusearch)));
        // The menu's search item opens SearchDialog for a result, which the test then builds and
        // fills in.
        final ShadowActivity.IntentForResult ask = shadowOf(view).getNextStartedActivityForResult();
        assertEquals(SearchDialog.class.getName(), ask.intent.getComponent().getClassName());
        final SearchDialog dialog = Robolectric.buildActivity(SearchDialog.class, ask.intent).setup().get();
        final EditText text = dialog.findViewById(R.id.searchtext);
        text.setText("ice");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The dialog's result code and Intent are handed back to the list as if the dialog had
        // closed.
        shadowOf(view).receiveResult(ask.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertEquals(List.of("Sea Ice"), titles(view));
    }

    @Test
    public void feedRowsShowHtmlEntitiesAsTheirCharacters() throws Exception {
        server.serve("/products/spcrss.xml", rss(item("<![CDATA[Helene&#039;s Path]]>", "https://www.spc.noaa.gov/a.html", 1700000000000L, "")
                + item("<![CDATA[Wind &amp; Hail]]>", "https://www.spc.noaa.gov/b.html", 1700003600000L, "")));
        final FeedView view = feed(6, "https://www.spc.noaa.gov/products/spcrss.xml");
        // CDATA titles are shown with their entities decoded, and the later item, Wind & Hail, is
        // listed first.
        assertEquals(List.of("Wind & Hail", "Helene's Path"), titles(view));
    }

    @Test
    public void emptyOrFailedFetchesShowTheEmptyViewAndHideTheLoadingPage() throws Exception {
        // An RSS feed with no items; views 7 and 5 get nothing served at their paths.
        server.serve("/products/spcrss.xml", rss(""));
        for (FeedView view : new FeedView[] {feed(6, "https://www.spc.noaa.gov/products/spcrss.xml"), feed(7, null), feed(5, null)}) {
            assertEquals(View.VISIBLE, view.findViewById(R.id.empty_view).getVisibility());
            assertEquals(View.GONE, view.findViewById(R.id.webview).getVisibility());
            assertEquals(View.GONE, view.findViewById(R.id.list).getVisibility());
        }
        // An article that cannot be fetched still completes ImageView's page, with a notice.
        final ImageView image = Robolectric.buildActivity(ImageView.class,
                new Intent().putExtra("URL", "https://www.nesdis.noaa.gov/news/gone").putExtra("TITLE", "Gone")).setup().get();
        server.settle();
        // A fetch that fails still closes the open img tag with an empty alt and adds the notice
        // after the title.
        assertTrue(page(image.webView).contains("<h1>Gone</h1><img alt=\"\"><p>The information is not currently available."));
        // An answer that comes after the screen is gone changes nothing.
        Robolectric.buildActivity(ImageView.class, image.getIntent()).create().destroy();
        server.settle();
    }
}
