/*
 * Exercises the launcher screen under Robolectric through its section adapter, options menu, store
 * detection and purchase handling, reading results from the PrefsFile shared preferences. Each
 * test starts the screen with start(), which also drains the main looper. Preferences committed
 * before a later start() change which section list that start shows, so one test can step through
 * several states. installStore registers package-manager answers for store URIs so the screen sees
 * a store as present, and restoreLocale puts back the default locale that several tests change.
 */
package com.tordetor.NOAANow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.view.menu.MenuBuilder;

import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestStatus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TitleViewTest {

    /**
     * Captured when JUnit creates the instance for a test, so it holds the locale in force before
     * that test changed it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * The preferences the assertions read; they persist across start() calls within a test.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
    }

    private static TitleView start() {
        final TitleView view = Robolectric.setupActivity(TitleView.class);
        // Drains tasks the screen posted during setup, such as dialogs, before a test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static int[] sections(TitleView view) {
        // String resource ID of each row in adapter order, for comparison with TitleView's ID
        // arrays.
        final int[] ids = new int[view.sectionAdapter.getItemCount()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = view.sectionAdapter.getItemResourceID(i);
        }
        return ids;
    }

    /**
     * Registers the same ResolveInfo for a VIEW Intent on each uri, so each of those links
     * resolves to an activity named packageName + ".Store".
     */
    private static void installStore(String packageName, String... uris) {
        final ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = packageName;
        store.activityInfo.name = packageName + ".Store";
        for (final String uri : uris) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), store);
        }
    }

    private static Menu optionsMenu(TitleView view) {
        // Create then prepare, so items removed or disabled while preparing are reflected in what
        // tests find.
        final Menu menu = new MenuBuilder(view);
        view.onCreateOptionsMenu(menu);
        view.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static boolean unlocked(String flag) {
        return prefs().getBoolean(flag, false);
    }

    @Test
    public void launcherStartsTitleViewWithTheDefaultSections() {
        final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        final ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(TitleView.class.getName(), info.activityInfo.name);
        assertNotNull(NOAANowApp.getInstance());

        // TIMESOPENED counts starts: 1 after this one, 2 after the next; with the default network
        // present no dialog appears.
        final TitleView view = start();
        assertArrayEquals(TitleView.defaultMenuIds, sections(view));
        assertEquals(1, prefs().getInt("TIMESOPENED", 0));
        start();
        assertEquals(2, prefs().getInt("TIMESOPENED", 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutNetworkTheNetworkErrorDialogShowsAndOkClosesIt() {
        final ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen see no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        start();
        final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Network Error", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is idled after the click so any posted dismissal runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sectionListFollowsLocaleAndPurchases() {
        // Each start() reads the locale and the flags committed before it: Spanish alone, Spanish
        // with storms, US with storms, then storms with ocean and NASA.
        Locale.setDefault(new Locale("es", "ES"));
        assertArrayEquals(TitleView.spanishMenuIds, sections(start()));
        prefs().edit().putBoolean("STORMS", true).commit();
        assertArrayEquals(TitleView.spanishGlobalTropicsMenuIds, sections(start()));
        Locale.setDefault(Locale.US);
        assertArrayEquals(TitleView.globalTropicsMenuIds, sections(start()));
        prefs().edit().putBoolean("OCEAN", true).putBoolean("NASA", true).commit();
        assertArrayEquals(TitleView.nasaOceanGlobalTropicsMenuIds, sections(start()));
        // Ocean alone must add the ocean conditions row but not the ndbc row; membership is
        // checked since no array is compared.
        prefs().edit().putBoolean("STORMS", false).putBoolean("NASA", false).commit();
        final List<Integer> ocean = new ArrayList<>();
        for (final int id : sections(start())) {
            ocean.add(id);
        }
        assertTrue(ocean.contains(R.string.ocean_conds));
        assertFalse(ocean.contains(R.string.ndbc));
    }

    @Test
    public void everySectionRowStartsItsScreen() {
        Locale.setDefault(new Locale("es", "ES"));
        // The storm-only list once carried a forecast row that started nothing; the full list has
        // every other section.
        for (final boolean all : new boolean[] {false, true}) {
            // all=false unlocks storms only; all=true also unlocks ocean and NASA, giving the full
            // Spanish list.
            prefs().edit().putBoolean("STORMS", true).putBoolean("OCEAN", all).putBoolean("NASA", all).commit();
            final TitleView view = start();
            final int[] ids = sections(view);
            assertArrayEquals(all ? TitleView.spanishAllMenuIds : TitleView.spanishGlobalTropicsMenuIds, ids);
            for (int i = 0; i < ids.length; i++) {
                // Rows are clicked by position with a null view; each click's Intent is taken
                // before the next click.
                view.onItemClick(null, i);
                final Intent started = shadowOf(view).getNextStartedActivity();
                // The hurricanes and us_weather rows are expected to start nothing.
                if (ids[i] == R.string.hurricanes || ids[i] == R.string.us_weather) {
                    assertNull(started);
                    continue;
                }
                // The row's text is the failure message, naming the row that started nothing.
                assertNotNull(view.getString(ids[i]), started);
                if (ids[i] == R.string.atlantic_es) {
                    assertEquals(FeedView.class.getName(), started.getComponent().getClassName());
                    assertEquals("https://www.nhc.noaa.gov/index-at-sp.xml", started.getStringExtra("URL"));
                    assertEquals(8, started.getIntExtra("VIEW", 0));
                } else if (ids[i] == R.string.forecast_chart) {
                    assertEquals(ForecastView.class.getName(), started.getComponent().getClassName());
                    assertEquals("sp_noaad", started.getStringExtra("URL"));
                } else if (ids[i] == R.string.global_tropics) {
                    assertEquals(KMLListView.class.getName(), started.getComponent().getClassName());
                }
            }
        }
    }

    @Test
    public void optionsMenuItemsDoWhatTheySay() {
        final TitleView view = start();
        final Menu menu = optionsMenu(view);
        // No Play Store and no Amazon Appstore: the store items are gone.
        assertNull(menu.findItem(R.id.local));
        assertNull(menu.findItem(R.id.stormcoverage));
        assertNull(menu.findItem(R.id.satelliteimagery));

        // About shows a dialog titled with the app name; privacy goes through a chooser wrapping
        // an Intent that views the policy page.
        view.onOptionsItemSelected(menu.findItem(R.id.about));
        final AlertDialog about = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(view.getString(R.string.app_name), shadowOf(about).getTitle().toString());

        view.onOptionsItemSelected(menu.findItem(R.id.privacy));
        final Intent chooser = shadowOf(view).getNextStartedActivity();
        final Intent link = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().endsWith("privacy_policy.html"));

        // Dark mode starts unchecked, and selecting it stores DARK as true.
        assertFalse(menu.findItem(R.id.darkmode).isChecked());
        view.onOptionsItemSelected(menu.findItem(R.id.darkmode));
        assertTrue(prefs().getBoolean("DARK", false));
    }

    @Test
    public void billingRetriesStopOnceTheScreenIsDestroyed() {
        // Registering the market search URI makes billing setup start; its failed connection
        // leaves a retry pending.
        installStore("com.android.vending", "market://search?q=foo");
        final ActivityController<TitleView> controller = Robolectric.buildActivity(TitleView.class).setup();
        assertTrue(controller.get().billingRetryPending);
        controller.pause().stop().destroy();
        // Two seconds of looper time run any retry already scheduled; after destroy none may
        // schedule another.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // No retry reconnected and queued another.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void playStoreWithoutItsBillingServiceUnlocksNothing() {
        // The details URI is registered too, so the local weather item resolves to a store page.
        installStore("com.android.vending", "market://search?q=foo", "market://details?id=com.tordetor.ForecastNow");
        final TitleView view = start();
        assertTrue(view.playStoreInstalled);
        assertNotNull(view.billingClient);
        assertFalse(view.billingReady);
        // The failed setup queued one retry.
        assertTrue(view.billingRetryPending);
        final Menu menu = optionsMenu(view);
        // Store items stay enabled even while billing is not ready.
        assertTrue(menu.findItem(R.id.stormcoverage).isEnabled());
        // Local weather opens the store page of the app for the locale (US here).
        view.onOptionsItemSelected(menu.findItem(R.id.local));
        assertEquals("market://details?id=com.tordetor.ForecastNow", shadowOf(view).getNextStartedActivity().getDataString());
        // A purchase attempt with no billing service must leave every unlock field and preference
        // false.
        view.onOptionsItemSelected(menu.findItem(R.id.stormcoverage));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view.stormsUnlocked || view.oceanUnlocked || view.nasaUnlocked || view.satelliteImageryUnlocked);
        assertFalse(unlocked("STORMS") || unlocked("OCEAN") || unlocked("NASA") || unlocked("SATELLITEIMAGERY"));
    }

    @Test
    public void amazonStandInAnswersUnpaidUntilATestMakesItPaid() {
        // Registering the amzn URI makes the screen see the com.amazon.venezia store.
        installStore("com.amazon.venezia", "amzn://apps/android?s=amazon");
        final TitleView view = start();
        assertTrue(view.amazonStoreInstalled);
        // Without a receipt the NASA item unlocks nothing, and no other flag is set on the way.
        view.onOptionsItemSelected(optionsMenu(view).findItem(R.id.nasaimagery));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view.nasaUnlocked || unlocked("NASA") || unlocked("STORMS"));

        final List<Receipt> receipts = new ArrayList<>();
        // One receipt per SKU, each expected to set one of the four flags checked below.
        for (final String sku : new String[] {"com.tordetor.NOAANow.iap.showstorms",
                "com.tordetor.noaanow.iap.showoceanforecast", "com.tordetor.noaanow.iap.shownasaimagery",
                "com.tordetor.noaanow.iap.showsatelliteimagery"}) {
            receipts.add(new Receipt("receipt-" + sku, sku, false));
        }
        // The response is handed straight to the screen's listener, then the looper is idled so
        // its work completes.
        view.purchasingListener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(RequestStatus.SUCCESSFUL, receipts, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unlocked("STORMS") && unlocked("OCEAN") && unlocked("NASA") && unlocked("SATELLITEIMAGERY"));
        // A new start reads the four committed flags and shows the list with NASA, ocean and
        // global tropics.
        assertArrayEquals(TitleView.nasaOceanGlobalTropicsMenuIds, sections(start()));
    }

    @Test
    public void grantedLocationStoresTheFixedPosition() {
        final TitleView view = start();
        // 0 is PackageManager.PERMISSION_GRANTED; the test expects exactly 30.0 latitude and -95.0
        // longitude to be stored, compared with zero delta.
        view.onRequestPermissionsResult(231, new String[] {"android.permission.ACCESS_COARSE_LOCATION"}, new int[] {0});
        assertEquals(30.0f, prefs().getFloat("LATITUDE", 0), 0);
        assertEquals(-95.0f, prefs().getFloat("LONGITUDE", 0), 0);
    }
}
