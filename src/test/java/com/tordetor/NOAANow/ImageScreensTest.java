/*
 * Robolectric tests for three activities that each show one weather image in a WebView. Each test
 * builds an activity, and assertPageShows checks the HTML last handed to loadDataWithBaseURL and
 * that a finished page triggers the image-fitting script. Further checks cover the UV page loading
 * again on restart, the sea-surface page padding its root view for system-bar insets, and the
 * radar share going through SnapshotShare.
 */
package com.tordetor.NOAANow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.WindowInsets;
import android.webkit.WebView;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ImageScreensTest {

    /**
     * Sees only the most recent loadDataWithBaseURL call recorded by the shadow. It then fires
     * onPageFinished on the activity's own WebViewClient and expects that client to answer by
     * loading a javascript: URL that calls adjustImage.
     */
    private static void assertPageShows(WebView webView, String baseUrl, String imageUrl) {
        final ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals(baseUrl, page.baseUrl);
        assertTrue(page.data.contains("src=\"" + imageUrl + "\""));
        // Markup inside the style block would void its first rule, the page background.
        assertTrue(page.data.contains("<style type=\"text/css\">body{"));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, baseUrl);
        assertEquals("javascript:adjustImage();", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void radarLoopPageLoadsAndFitsItsImage() {
        final USRadarView view = Robolectric.setupActivity(USRadarView.class);
        assertPageShows(view.webView, "https://radar.weather.gov",
                "https://radar.weather.gov/ridge/standard/CONUS_loop.gif");
    }

    @Test
    public void uvIndexPageIsRebuiltOnEachStart() {
        final ActivityController<UVIndexView> controller = Robolectric.buildActivity(UVIndexView.class).setup();
        final WebView webView = controller.get().webView;
        assertPageShows(webView, "https://www.cpc.ncep.noaa.gov",
                "https://www.cpc.ncep.noaa.gov/products/stratosphere/uv_index/gif_files/uvi_usa_f1_wmo.gif");
        final ShadowWebView.LoadDataWithBaseURL first = shadowOf(webView).getLastLoadDataWithBaseURL();
        // Stopping and starting again must load the page anew. assertNotSame compares the recorded
        // load objects, so it proves a second load happened, and the next line checks that the new
        // page still holds the same image.
        controller.stop().start();
        assertNotSame(first, shadowOf(webView).getLastLoadDataWithBaseURL());
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("uvi_usa_f1_wmo.gif"));
    }

    @Test
    public void seaSurfaceTemperaturePageLoadsAndPadsForSystemBars() {
        final OceanTempView view = Robolectric.setupActivity(OceanTempView.class);
        final String url = "https://psl.noaa.gov/map/images/sst/sst.daily.gif";
        // For this screen the page's base URL is the image URL itself.
        assertPageShows(view.webView, url, url);
        final View main = view.findViewById(R.id.main);
        // System-bar insets of 24 at the top and 48 at the bottom must be copied into the padding
        // of the root view with id main.
        main.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), android.graphics.Insets.of(0, 24, 0, 48)).build());
        assertEquals(24, main.getPaddingTop());
        assertEquals(48, main.getPaddingBottom());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void radarShareWritesSnapshotAndSendsContentUri() throws Exception {
        final USRadarView view = Robolectric.buildActivity(USRadarView.class).setup().visible().get();
        SnapshotShare.assertShares(view, view.webView, "ForecastNow.png");
    }
}
