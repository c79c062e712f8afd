/*
 * Drives the ocean list and the chart screens under Robolectric and checks what they start and
 * load. tapRow builds a fresh OceanConditionsList per call, clicks one row and returns the Intent
 * it started; the chart tests then build OceanConditionsView or ForecastView from such an Intent.
 * Because the shadow WebView does not run pages, finishPage calls the installed client's
 * onPageFinished by hand and reads back the javascript: URL the client loaded in answer. The
 * remaining tests check the date button, the inset padding and the shared snapshot.
 */
package com.tordetor.NOAANow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.DateJsInterface;
import unnamed.DateSelector;

@RunWith(RobolectricTestRunner.class)
public class ChartScreensTest {

    /** The Intent that OceanConditionsList, opened as TitleView opens it, starts for the row at position. */
    private static Intent tapRow(int position) {
        final Intent start = new Intent(Intent.ACTION_MAIN).putExtras(new Bundle());
        final OceanConditionsList list = Robolectric.buildActivity(OceanConditionsList.class, start).setup().get();
        final RecyclerView rows = list.findViewById(R.id.list);
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // the list is scrolled to the row and the main looper idled before the click; without this
        // a far row such as 9 would throw.
        rows.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Each call builds its own list, so the next started activity is the one this click
        // started.
        return shadowOf(list).getNextStartedActivity();
    }

    private static void assertChart(Intent intent, String url, boolean animate) {
        assertEquals(OceanConditionsView.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("URL"));
        // The default is the opposite of the expected value, so a missing ANIMATE extra fails
        // whichever value is expected.
        assertEquals(animate, intent.getBooleanExtra("ANIMATE", !animate));
    }

    /** Finishes the page load and tells the script the page was handed. */
    private static String finishPage(WebView webView) {
        // The URL passed here is not read by OceanWebViewClient or ScriptHost: they load the chart
        // URL or product code they were built with.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/x.html");
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void listOpensTheBuoyMapTheTemperatureAndTheCharts() {
        final Intent ndbc = tapRow(0);
        assertEquals(MapView.class.getName(), ndbc.getComponent().getClassName());
        // The buoy row opens the map with layer type 3 rather than a chart screen.
        assertEquals(3, ndbc.getIntExtra("LAYERTYPE", 0));
        assertEquals("Buoy Observations", ndbc.getStringExtra("TITLE"));
        assertEquals(OceanTempView.class.getName(), tapRow(1).getComponent().getClassName());
        final Intent chart = tapRow(4);
        // Row 4 is a still chart: ANIMATE is false.
        assertChart(chart, "https://ocean.weather.gov/shtml/pjaa99.gif", false);
        assertEquals("Sea State Analysis", chart.getStringExtra("TITLE"));
    }

    @Test
    public void rowsUpToSevenAreAtlanticAndFromNinePacific() {
        // Row 7 is an animated chart, row 9 a still one.
        assertChart(tapRow(7), "https://ocean.weather.gov/shtml/A_24hr500.gif", true);
        assertChart(tapRow(9), "https://ocean.weather.gov/P_sfc_full_ocean_color.png", false);
    }

    @Test
    public void animatedChartLoopsWithTheDateButton() {
        // An animated chart loads the oceanloop asset, and once it has finished, loadloop receives
        // the chart's image URL.
        final OceanConditionsView view = Robolectric.buildActivity(OceanConditionsView.class, tapRow(5)).setup().get();
        assertEquals("Wind and Wave Forecast", view.getTitle().toString());
        assertEquals("file:///android_asset/oceanloop.html", shadowOf(view.webView).getLastLoadedUrl());
        assertEquals("javascript:loadloop('https://ocean.weather.gov/shtml/A_24hrww.gif');", finishPage(view.webView));
        final Button date = view.findViewById(R.id.datebutton);
        ((DateJsInterface) shadowOf(view.webView).getJavascriptInterface("NOAANOW")).setDate("48 hr");
        // The page reports its frame label through the NOAANOW interface, and the date button
        // shows it as its text.
        assertEquals("48 hr", date.getText().toString());
        date.performClick();
        // On an animated chart the date button steps the loop instead of opening anything.
        assertEquals("javascript:stepLoop();", shadowOf(view.webView).getLastLoadedUrl());
    }

    @Test
    public void stillChartHasNoDateButton() {
        final OceanConditionsView view = Robolectric.buildActivity(OceanConditionsView.class, tapRow(3)).setup().get();
        // A still chart loads radarstatic instead, takes its image through loadradar, and hides
        // the date button.
        assertEquals("file:///android_asset/radarstatic.html", shadowOf(view.webView).getLastLoadedUrl());
        assertEquals("javascript:loadradar('https://ocean.weather.gov/A_sfc_full_ocean_color.png');",
                finishPage(view.webView));
        assertEquals(View.GONE, view.findViewById(R.id.datebutton).getVisibility());
    }

    @Test
    public void forecastChartShowsTodayAndTheNextTwoDays() {
        // The URL extra here is a product code, not an address; the loop page receives it
        // unchanged in loadradar.
        final Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("URL", "noaad").putExtra("TITLE", "National Forecast Chart");
        final ForecastView view = Robolectric.buildActivity(ForecastView.class, intent).setup().get();
        assertEquals("file:///android_asset/forecastloop.html", shadowOf(view.webView).getLastLoadedUrl());
        assertEquals("javascript:loadradar('noaad');", finishPage(view.webView));
        final Button date = view.findViewById(R.id.datebutton);
        final DateSelector selector = (DateSelector) shadowOf(view.webView).getJavascriptInterface("NOAANOW");
        final Calendar day = Calendar.getInstance();
        // setDate(i) shows the day i days from today in the full date format, so the loop checks
        // today, tomorrow and the day after against a Calendar advanced one day per step.
        for (int i = 0; i < 3; i++) {
            selector.setDate(i);
            assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(day.getTime()), date.getText().toString());
            day.add(Calendar.DATE, 1);
        }
        date.performClick();
        assertEquals("javascript:stepLoop();", shadowOf(view.webView).getLastLoadedUrl());
    }

    @Test
    public void forecastChartKeepsItsDateButtonInsideTheSystemBars() {
        final Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("URL", "noaad").putExtra("TITLE", "National Forecast Chart");
        final View main = Robolectric.buildActivity(ForecastView.class, intent).setup().visible().get().findViewById(R.id.main);
        // The system bars claim 63 pixels on top and 126 below; main must take them as its top and
        // bottom padding so the button is not drawn under the bars.
        main.dispatchApplyWindowInsets(new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 63, 0, 126)).build().toWindowInsets());
        assertEquals(63, main.getPaddingTop());
        assertEquals(126, main.getPaddingBottom());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bothChartScreensShareASnapshot() throws Exception {
        final OceanConditionsView ocean = Robolectric.buildActivity(OceanConditionsView.class, tapRow(3)).setup().visible().get();
        SnapshotShare.assertShares(ocean, ocean.webView, "NOAANow.png");
        // A ForecastView started without a TITLE extra must share its snapshot too.
        final Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("URL", "sp_noaad");
        final ForecastView forecast = Robolectric.buildActivity(ForecastView.class, intent).setup().visible().get();
        SnapshotShare.assertShares(forecast, forecast.webView, "NOAANow.png");
    }
}
