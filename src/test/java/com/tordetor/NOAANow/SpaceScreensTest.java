/*
 * Drives the space-weather screens under Robolectric against a LocalServer rule that answers their
 * requests. tapRow builds the list screen and captures the Intent a row starts, and that Intent
 * then launches SpaceView. Tests serve a body for a path, start SpaceView and call settle() before
 * reading what reached the WebView. The page-finished callback is fired by hand through
 * finishPage, sometimes before and sometimes after the fetch has answered, so the screen must
 * accept either order. Frame lists are made with frames, and the number of frames handed to the
 * page is counted as the occurrences of a quoted https URL in the loaded script.
 */
package com.tordetor.NOAANow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpaceScreensTest {

    /**
     * A new server for each test; some tests shut down its inner server so later requests fail to
     * connect.
     */
    @Rule public final LocalServer server = new LocalServer();

    /**
     * Loop path of row 4; tests serve it and expect the Intent's URL to be the swpc host followed
     * by this path.
     */
    private static final String LASCO = "/products/animations/lasco-c3.json";

    /** The Intent that SpaceListView starts for the row at position. */
    private static Intent tapRow(int position) {
        // setup() runs the list through resume, so rows exist to be clicked.
        final SpaceListView list = Robolectric.buildActivity(SpaceListView.class).setup().get();
        final RecyclerView rows = list.findViewById(R.id.list);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Each call builds its own list activity, so the returned Intent is the one this click
        // started.
        return shadowOf(list).getNextStartedActivity();
    }

    /**
     * Builds a JSON array of count objects with url fields /images/f0.jpg, /images/f1.jpg and so
     * on; frames(2) gives [{"url":"/images/f0.jpg"},{"url":"/images/f1.jpg"}] and frames(0) gives
     * [].
     */
    private static String frames(int count) {
        final StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < count; i++) {
            json.append(i == 0 ? "" : ",").append("{\"url\":\"/images/f").append(i).append(".jpg\"}");
        }
        return json.append("]").toString();
    }

    private static WebView finishPage(SpaceView view) {
        // Robolectric's WebView never runs the asset page, so the finish callback is called
        // directly on the client the screen installed; the URL passed is not the one the screen
        // loaded.
        shadowOf(view.webView).getWebViewClient().onPageFinished(view.webView, "file:///android_asset/x.html");
        return view.webView;
    }

    @Test
    public void listOpensSpaceViewWithTheRowsExtras() {
        final Intent lasco = tapRow(4);
        assertEquals(SpaceView.class.getName(), lasco.getComponent().getClassName());
        assertEquals(R.string.lasco, lasco.getIntExtra("TITLE", 0));
        assertEquals("https://services.swpc.noaa.gov" + LASCO, lasco.getStringExtra("URL"));
        assertTrue(lasco.getBooleanExtra("ANIMATED", false));
        // The solar header row opens nothing.
        final SpaceListView list = Robolectric.buildActivity(SpaceListView.class).setup().get();
        final RecyclerView rows = list.findViewById(R.id.list);
        // performClick returns false when no click listener is set, so the header row has none.
        assertFalse(rows.findViewHolderForAdapterPosition(1).itemView.performClick());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void animatedPageIsHandedEveryFifthOf230Frames() throws Exception {
        server.serve(LASCO, frames(230));
        // create() without setup, and the page is finished before settle(), so here the page is
        // ready before the frame list arrives.
        final SpaceView view = Robolectric.buildActivity(SpaceView.class, tapRow(4)).create().get();
        assertEquals("file:///android_asset/spaceloop.html", shadowOf(view.webView).getLastLoadedUrl());
        finishPage(view);
        server.settle();
        final String script = shadowOf(view.webView).getLastLoadedUrl();
        assertTrue(script.startsWith("javascript:loadImages(['https://services.swpc.noaa.gov/images/f0.jpg',"
                + "'https://services.swpc.noaa.gov/images/f5.jpg',"));
        assertTrue(script.endsWith(",'https://services.swpc.noaa.gov/images/f225.jpg']);"));
        // 230 frames at step five keep indices 0, 5, ..., 225, that is 225 / 5 + 1 = 46 URLs.
        assertEquals(46, script.split("'https").length - 1);
    }

    @Test
    public void frameListsAreSampledByStepsOneToFive() throws Exception {
        // Pairs of list size and expected frame count: up to 50 all frames are kept, and each size
        // past a multiple of 50 raises the step by one, e.g. 51 at step 2 keeps 0..50 = 26, 101 at
        // step 3 keeps 34, 151 at step 4 keeps 38, 201 at step 5 keeps 41.
        final int[][] sizeAndFrames = { { 50, 50 }, { 51, 26 }, { 100, 50 }, { 101, 34 }, { 150, 50 },
                { 151, 38 }, { 200, 50 }, { 201, 41 } };
        for (int[] c : sizeAndFrames) {
            final String path = "/products/animations/n" + c[0] + ".json";
            server.serve(path, frames(c[0]));
            // Only the URL extra of the row-4 Intent is replaced, so TITLE and ANIMATED stay those
            // of the loop row.
            final Intent intent = tapRow(4).putExtra("URL", "https://services.swpc.noaa.gov" + path);
            final SpaceView view = Robolectric.buildActivity(SpaceView.class, intent).create().get();
            server.settle();
            // The list came first: the page takes it when it has loaded.
            final String script = shadowOf(finishPage(view)).getLastLoadedUrl();
            // path is the failure message, naming the list size that miscounted.
            assertEquals(path, c[1], script.split("'https").length - 1);
        }
    }

    @Test
    public void stillImageIsLoadedIntoTheStaticPageAndSharedAsText() {
        // Row 2 opens a still image: the static radar page, no pause or play items, and the image
        // URL shared as text rather than as a snapshot.
        final SpaceView view = Robolectric.buildActivity(SpaceView.class, tapRow(2)).setup().get();
        final String url = "https://services.swpc.noaa.gov/images/animations/suvi/primary/195/latest.png";
        assertEquals("file:///android_asset/radarstatic.html", shadowOf(view.webView).getLastLoadedUrl());
        assertEquals("javascript:loadradar('" + url + "');", shadowOf(finishPage(view)).getLastLoadedUrl());
        final Menu menu = new RoboMenu(view);
        view.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.pause));
        assertNull(menu.findItem(R.id.play));
        assertTrue(view.onOptionsItemSelected(menu.findItem(R.id.share)));
        final Intent send = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Posted from #NOAANow. " + url, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void forecastTextIsEscapedUnderTheOverviewImage() throws Exception {
        // The body holds <, & and a double quote so each escape is checked; the newline must pass
        // through unchanged inside pre.
        server.serve("/text/3-day-forecast.txt", ":Product: 3-Day Forecast\nKp < 5 & \"G1\"");
        final SpaceView view = Robolectric.buildActivity(SpaceView.class, tapRow(0)).setup().get();
        server.settle();
        final String page = shadowOf(view.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<img src=\"https://services.swpc.noaa.gov/images/swx-overview-large.gif\""));
        assertTrue(page.contains("<pre>:Product: 3-Day Forecast\nKp &lt; 5 &amp; &quot;G1&quot;</pre>"));
        // The page loaded, the text page asks nothing more of it.
        assertNull(shadowOf(finishPage(view)).getLastLoadedUrl());
    }

    @Test
    public void failedFetchesShowTheFailurePage() throws Exception {
        // A one-frame list counts as unreadable, like the unserved none.json path; both must end
        // on the failure page.
        server.serve(LASCO, frames(1));
        final SpaceView oneFrame = Robolectric.buildActivity(SpaceView.class, tapRow(4)).create().get();
        final Intent missing = tapRow(4).putExtra("URL", "https://services.swpc.noaa.gov/products/none.json");
        final SpaceView notFound = Robolectric.buildActivity(SpaceView.class, missing).create().get();
        server.settle();
        for (SpaceView view : new SpaceView[] { oneFrame, notFound }) {
            assertTrue(shadowOf(view.webView).getLastLoadDataWithBaseURL().data.contains("currently unavailable"));
        }
        // With the server stopped, the forecast fetch fails outright and the text screen shows its
        // own failure message.
        server.server.shutdown();
        final SpaceView text = Robolectric.buildActivity(SpaceView.class, tapRow(0)).create().get();
        server.settle();
        assertTrue(shadowOf(text.webView).getLastLoadDataWithBaseURL().data.contains("forecast is currently unavailable"));
    }

    @Test
    public void answersThatArriveAfterTheScreenIsGoneAreDropped() throws Exception {
        // No assertion: the test passes when answers delivered after destroy() throw nothing.
        server.serve(LASCO, frames(20));
        server.serve("/text/3-day-forecast.txt", "Kp 3");
        final Intent missing = tapRow(4).putExtra("URL", "https://services.swpc.noaa.gov/products/none.json");
        // Loops, unreadable lists and the forecast; then both kinds of failed request.
        for (int round = 0; round < 2; round++) {
            for (Intent intent : new Intent[] { tapRow(4), missing, tapRow(0) }) {
                final ActivityController<SpaceView> screen = Robolectric.buildActivity(SpaceView.class, intent).create();
                finishPage(screen.get());
                screen.destroy();
            }
            // settle() lets each round's answers arrive after every screen of that round is
            // destroyed; the second round runs with the server already down.
            server.settle();
            server.server.shutdown();
        }
    }

    /**
     * Native graphics lets the WebView be drawn and encoded into a non-empty PNG for assertShares.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void playAndPauseSwapAndTheLoopIsSharedAsASnapshot() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // visible() attaches the window so the WebView can be drawn for the snapshot.
        final SpaceView view = Robolectric.buildActivity(SpaceView.class, tapRow(4)).setup().visible().get();
        final Menu menu = new RoboMenu(view);
        view.onCreateOptionsMenu(menu);
        view.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.pause).isVisible());
        assertFalse(menu.findItem(R.id.play).isVisible());
        // Pause and play send the same toggleLoop script; the items swap only when
        // onPrepareOptionsMenu runs again.
        view.onOptionsItemSelected(menu.findItem(R.id.pause));
        assertEquals("javascript:toggleLoop();", shadowOf(view.webView).getLastLoadedUrl());
        view.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.pause).isVisible());
        assertTrue(menu.findItem(R.id.play).isVisible());
        view.onOptionsItemSelected(menu.findItem(R.id.play));
        view.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.pause).isVisible());

        // The loop's snapshot is shared under a fixed file name.
        SnapshotShare.assertShares(view, view.webView, "NOAA_Now.png");
    }
}
