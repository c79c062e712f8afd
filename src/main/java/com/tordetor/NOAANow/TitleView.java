/*
 * Builds the app's title screen, where the list of sections depends on the device language and on
 * which paid add-ons are unlocked, and tapping a row opens the matching screen. In onCreate the
 * unlock flags come from saved preferences and choose one of the section arrays, and the installed
 * app store decides how purchases work: the Amazon purchasing service or a Play billing client.
 * Purchase results reset the four unlock flags, set them from the products reported, and write
 * them back to the same preferences file, so the next launch shows the matching list. The store
 * flags must be set in onCreate before the options menu is built or onResume runs, and Play
 * purchases and queries only go ahead once billingReady is true.
 */
package com.tordetor.NOAANow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.device.iap.PurchasingService;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import unnamed.UiActionRunnable;
import unnamed.DialogDismissListener;
import unnamed.ProfileResultHolder;
import unnamed.BillingListener;
import androidx.activity.EdgeToEdge;
import unnamed.PostDelayedTask;
import androidx.appcompat.app.AppCompatActivity;
import unnamed.AmazonPurchasingListener;

public class TitleView extends AppCompatActivity implements TitleRecyclerViewAdapter.ItemClickListener,
		PurchasesUpdatedListener {

	/**
	 * Each array is an ordered list of string resource ids, and the same id is the row's identity:
	 * openSection compares the id at a position, not the position itself. The variants build on
	 * this base: atlantic_es follows atlantic in Spanish lists, nasa_imagery follows
	 * space_weather, global_tropics follows cp_cyclone_basin, and ocean_conds takes the place of
	 * ndbc.
	 */
	public static final int[] defaultMenuIds = { R.string.evl, R.string.ndbc,
			R.string.satellite_color, R.string.space_weather,
			R.string.hurricanes, R.string.atlantic, R.string.ep_cyclone_basin,
			R.string.cp_cyclone_basin, R.string.us_weather,
			R.string.weather_radar, R.string.forecast_chart, R.string.severe,
			R.string.uv_index };
	public static final int[] spanishMenuIds = { R.string.evl,
			R.string.ndbc, R.string.satellite_color, R.string.space_weather,
			R.string.hurricanes, R.string.atlantic, R.string.atlantic_es,
			R.string.ep_cyclone_basin, R.string.cp_cyclone_basin,
			R.string.us_weather, R.string.weather_radar,
			R.string.forecast_chart, R.string.severe, R.string.uv_index };
	public static final int[] nasaMenuIds = { R.string.evl, R.string.ndbc,
			R.string.satellite_color, R.string.space_weather,
			R.string.nasa_imagery, R.string.hurricanes, R.string.atlantic,
			R.string.ep_cyclone_basin, R.string.cp_cyclone_basin,
			R.string.us_weather, R.string.weather_radar,
			R.string.forecast_chart, R.string.severe, R.string.uv_index };
	public static final int[] spanishNasaMenuIds = { R.string.evl,
			R.string.ndbc, R.string.satellite_color, R.string.space_weather,
			R.string.nasa_imagery, R.string.hurricanes, R.string.atlantic,
			R.string.atlantic_es, R.string.ep_cyclone_basin,
			R.string.cp_cyclone_basin, R.string.us_weather,
			R.string.weather_radar, R.string.forecast_chart, R.string.severe,
			R.string.uv_index };
	public static final int[] globalTropicsMenuIds = { R.string.evl,
			R.string.ndbc, R.string.satellite_color, R.string.space_weather,
			R.string.hurricanes, R.string.atlantic, R.string.ep_cyclone_basin,
			R.string.cp_cyclone_basin, R.string.global_tropics,
			R.string.us_weather, R.string.weather_radar,
			R.string.forecast_chart, R.string.severe, R.string.uv_index };
	public static final int[] spanishGlobalTropicsMenuIds = { R.string.evl,
			R.string.ndbc, R.string.satellite_color, R.string.space_weather,
			R.string.hurricanes, R.string.atlantic, R.string.atlantic_es,
			R.string.ep_cyclone_basin, R.string.cp_cyclone_basin,
			R.string.global_tropics, R.string.us_weather,
			R.string.weather_radar, R.string.forecast_chart, R.string.severe,
			R.string.uv_index };
	public static final int[] nasaGlobalTropicsMenuIds = { R.string.evl,
			R.string.ndbc, R.string.satellite_color, R.string.space_weather,
			R.string.nasa_imagery, R.string.hurricanes, R.string.atlantic,
			R.string.ep_cyclone_basin, R.string.cp_cyclone_basin,
			R.string.global_tropics, R.string.us_weather,
			R.string.weather_radar, R.string.forecast_chart, R.string.severe,
			R.string.uv_index };
	public static final int[] spanishNasaGlobalTropicsMenuIds = {
			R.string.evl, R.string.ndbc, R.string.satellite_color,
			R.string.space_weather, R.string.nasa_imagery, R.string.hurricanes,
			R.string.atlantic, R.string.atlantic_es, R.string.ep_cyclone_basin,
			R.string.cp_cyclone_basin, R.string.global_tropics,
			R.string.us_weather, R.string.weather_radar,
			R.string.forecast_chart, R.string.severe, R.string.uv_index };
	public static final int[] oceanMenuIds = { R.string.evl,
			R.string.ocean_conds, R.string.satellite_color,
			R.string.space_weather, R.string.hurricanes, R.string.atlantic,
			R.string.ep_cyclone_basin, R.string.cp_cyclone_basin,
			R.string.us_weather, R.string.weather_radar,
			R.string.forecast_chart, R.string.severe, R.string.uv_index };
	public static final int[] nasaOceanMenuIds = { R.string.evl,
			R.string.ocean_conds, R.string.satellite_color,
			R.string.space_weather, R.string.nasa_imagery, R.string.hurricanes,
			R.string.atlantic, R.string.ep_cyclone_basin,
			R.string.cp_cyclone_basin, R.string.us_weather,
			R.string.weather_radar, R.string.forecast_chart, R.string.severe,
			R.string.uv_index };
	public static final int[] spanishOceanMenuIds = { R.string.evl,
			R.string.ocean_conds, R.string.satellite_color,
			R.string.space_weather, R.string.hurricanes, R.string.atlantic,
			R.string.atlantic_es, R.string.ep_cyclone_basin,
			R.string.cp_cyclone_basin, R.string.us_weather,
			R.string.weather_radar, R.string.forecast_chart, R.string.severe,
			R.string.uv_index };
	public static final int[] spanishNasaOceanMenuIds = { R.string.evl,
			R.string.ocean_conds, R.string.satellite_color,
			R.string.space_weather, R.string.nasa_imagery, R.string.hurricanes,
			R.string.atlantic, R.string.atlantic_es, R.string.ep_cyclone_basin,
			R.string.cp_cyclone_basin, R.string.us_weather,
			R.string.weather_radar, R.string.forecast_chart, R.string.severe,
			R.string.uv_index };
	public static final int[] oceanGlobalTropicsMenuIds = { R.string.evl,
			R.string.ocean_conds, R.string.satellite_color,
			R.string.space_weather, R.string.hurricanes, R.string.atlantic,
			R.string.ep_cyclone_basin, R.string.cp_cyclone_basin,
			R.string.global_tropics, R.string.us_weather,
			R.string.weather_radar, R.string.forecast_chart, R.string.severe,
			R.string.uv_index };
	public static final int[] nasaOceanGlobalTropicsMenuIds = { R.string.evl,
			R.string.ocean_conds, R.string.satellite_color,
			R.string.space_weather, R.string.nasa_imagery, R.string.hurricanes,
			R.string.atlantic, R.string.ep_cyclone_basin,
			R.string.cp_cyclone_basin, R.string.global_tropics,
			R.string.us_weather, R.string.weather_radar,
			R.string.forecast_chart, R.string.severe, R.string.uv_index };
	public static final int[] spanishOceanGlobalTropicsMenuIds = {
			R.string.evl, R.string.ocean_conds, R.string.satellite_color,
			R.string.space_weather, R.string.hurricanes, R.string.atlantic,
			R.string.atlantic_es, R.string.ep_cyclone_basin,
			R.string.cp_cyclone_basin, R.string.global_tropics,
			R.string.us_weather, R.string.weather_radar,
			R.string.forecast_chart, R.string.severe, R.string.uv_index };
	/**
	 * Only the Spanish set has a list with all three add-ons; the non-Spanish equivalent is
	 * nasaOceanGlobalTropicsMenuIds.
	 */
	public static final int[] spanishAllMenuIds = { R.string.evl,
			R.string.ocean_conds, R.string.satellite_color,
			R.string.space_weather, R.string.nasa_imagery, R.string.hurricanes,
			R.string.atlantic, R.string.atlantic_es, R.string.ep_cyclone_basin,
			R.string.cp_cyclone_basin, R.string.global_tropics,
			R.string.us_weather, R.string.weather_radar,
			R.string.forecast_chart, R.string.severe, R.string.uv_index };

	/**
	 * Set while the Quick Start page (CustomMenuView) is in use.
	 */
	public static boolean customMenuSelected;
	/**
	 * Unlock flags are first read from preferences in onCreate and are then reset and rebuilt each
	 * time purchases are queried or updated.
	 */
	public boolean stormsUnlocked;
	public boolean oceanUnlocked;
	public boolean nasaUnlocked;
	/**
	 * Not used when choosing the section list in onCreate; it only drives the checked and enabled
	 * state of its options menu item.
	 */
	public boolean satelliteImageryUnlocked;
	public boolean spanishLocale;
	/**
	 * Both store flags are set once in onCreate by asking which activities can handle a store
	 * link, and they decide which purchase path each later call takes.
	 */
	public boolean playStoreInstalled;
	public boolean amazonStoreInstalled;
	public boolean darkMode;
	public BillingClient billingClient;
	/**
	 * Read with a lowercased product id and each value cast to ProductDetails, so entries must be
	 * stored under lowercase keys with ProductDetails values, or the purchase branches in
	 * onOptionsItemSelected find nothing and quietly return.
	 */
	public final HashMap productDetailsMap = new HashMap<>();
	/**
	 * Cleared at the start of connectBillingClient; while false, onResume skips the owned-purchase
	 * query and the Play purchase items do nothing.
	 */
	public boolean billingReady;

	public TitleRecyclerViewAdapter sectionAdapter;

	public boolean billingRetryPending;

	/**
	 * Built with this activity and registered with PurchasingService in onCreate, but only when
	 * the Amazon store is found.
	 */
	public final AmazonPurchasingListener purchasingListener = new AmazonPurchasingListener(this);

	public TitleView() {
		this.stormsUnlocked = false;
		this.oceanUnlocked = false;
		this.nasaUnlocked = false;
		this.satelliteImageryUnlocked = false;
		this.billingReady = false;
		this.billingRetryPending = false;
	}

	@Override
	public final void onItemClick(final View view, final int position) {
		openSection(position);
	}

	/**
	 * Maps the row's string id to a target activity and extras; ids with no branch, such as the
	 * header rows, leave intent null, so nothing starts. For example, the atlantic row sends the
	 * NHC Atlantic feed URL with VIEW 2 to FeedView. TITLE is an int resource id for the satellite
	 * and space lists but a resolved string for the other screens, so each receiver must read the
	 * matching type.
	 */
	public final void openSection(final int position) {
		final Bundle extras = new Bundle();
		Intent intent = null;

		// The position must lie within the adapter's items; the adapter passes it back from a tap,
		// or a caller passes it directly.
		final int titleId = this.sectionAdapter.getItemResourceID(position);

		if (titleId == R.string.evl) {
			extras.putInt("VIEW", 7);
			intent = new Intent(this, FeedView.class);
		} else if (titleId == R.string.ocean_conds) {
			intent = new Intent(this, OceanConditionsList.class);
		} else if (titleId == R.string.ndbc) {
			extras.putInt("LAYERTYPE", 3);
			intent = new Intent(this, MapView.class);
			extras.putString("TITLE", this.getString(R.string.ndbc));
		} else if (titleId == R.string.nasa_imagery) {
			extras.putString("TITLE", this.getString(R.string.nasa_imagery));
			extras.putInt("VIEW", 5);
			intent = new Intent(this, FeedView.class);
		} else if (titleId == R.string.uv_index) {
			intent = new Intent(this, UVIndexView.class);
		} else if (titleId == R.string.satellite_color) {
			extras.putInt("TITLE", R.string.satellite_color);
			intent = new Intent(this, SatListView.class);
		} else if (titleId == R.string.space_weather) {
			extras.putInt("TITLE", R.string.space_weather);
			intent = new Intent(this, SpaceListView.class);
		} else if (titleId == R.string.atlantic) {
			extras.putString("URL", "https://www.nhc.noaa.gov/index-at.xml");
			extras.putInt("VIEW", 2);
			intent = new Intent(this, FeedView.class);
		} else if (titleId == R.string.ep_cyclone_basin) {
			extras.putString("URL", "https://www.nhc.noaa.gov/index-ep.xml");
			extras.putInt("VIEW", 3);
			intent = new Intent(this, FeedView.class);
		} else if (titleId == R.string.cp_cyclone_basin) {
			extras.putString("URL", "https://www.nhc.noaa.gov/index-cp.xml");
			extras.putInt("VIEW", 4);
			intent = new Intent(this, FeedView.class);
		} else if (titleId == R.string.global_tropics) {
			intent = new Intent(this, KMLListView.class);
		} else if (titleId == R.string.severe) {
			extras.putString("URL", "https://www.spc.noaa.gov/products/spcrss.xml");
			extras.putInt("VIEW", 6);
			intent = new Intent(this, FeedView.class);
		} else if (titleId == R.string.weather_radar) {
			intent = new Intent(this, USRadarView.class);
		} else if (titleId == R.string.forecast_chart) {
			// The forecast screen receives a key rather than a full URL, with a separate key for
			// Spanish devices.
			extras.putString("URL", this.spanishLocale ? "sp_noaad" : "noaad");
			extras.putString("TITLE", this.getString(R.string.forecast_chart));
			intent = new Intent(this, ForecastView.class);
		} else if (titleId == R.string.atlantic_es) {
			extras.putString("URL", "https://www.nhc.noaa.gov/index-at-sp.xml");
			extras.putInt("VIEW", 8);
			intent = new Intent(this, FeedView.class);
		}

		// Extras go on only after a branch matched, so one bundle serves every case.
		if (intent != null) {
			intent.putExtras(extras);
			startActivity(intent);
		}
	}

	/**
	 * Only a purchase in state 1, which is PURCHASED in the billing library, that is not yet
	 * acknowledged gets acknowledged; pending ones are skipped. The callback ignores the result,
	 * so a failed acknowledgement is only tried again when the same purchase reaches this method
	 * later with isAcknowledged still false.
	 */
	public final void acknowledgePurchase(final Purchase purchase) {
		if (purchase.getPurchaseState() != 1 || purchase.isAcknowledged()) {
			return;
		}

		final AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
				.setPurchaseToken(purchase.getPurchaseToken())
				.build();

		// Needs billingClient to exist, which only happens in connectBillingClient on the Play
		// path.
		this.billingClient.acknowledgePurchase(acknowledgeParams, billingResult -> { });
	}

	/**
	 * Clears all four flags before the async query so that the result handler sets only what is
	 * still owned; until the callback runs, the flags read false.
	 */
	public final void queryOwnedPurchases() {
		this.stormsUnlocked = false;
		this.oceanUnlocked = false;
		this.nasaUnlocked = false;
		this.satelliteImageryUnlocked = false;

		final QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
				.setProductType("inapp")
				.build();

		this.billingClient.queryPurchasesAsync(queryPurchasesParams, new BillingListener(this));
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EdgeToEdge.enable(this);
		this.setContentView(R.layout.title_view);

		// Mode 0 is MODE_PRIVATE; every method here uses the same file name, so they all share one
		// store of keys.
		final SharedPreferences prefs = this.getSharedPreferences("PrefsFile", 0);
		this.darkMode = prefs.getBoolean("DARK", false);

		// The launch counter goes up on every onCreate, including the recreate started by the dark
		// mode toggle.
		final int timesOpened = prefs.getInt("TIMESOPENED", 0);
		final SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putInt("TIMESOPENED", timesOpened + 1);
		prefsEditor.apply();

		// Cached unlocks let the list show the last known purchases at once, before any store
		// answers.
		this.stormsUnlocked = prefs.getBoolean("STORMS", false);
		this.oceanUnlocked = prefs.getBoolean("OCEAN", false);
		this.nasaUnlocked = prefs.getBoolean("NASA", false);
		this.satelliteImageryUnlocked = prefs.getBoolean("SATELLITEIMAGERY", false);
		// A substring test on the language code, so any language code containing es counts as
		// Spanish.
		this.spanishLocale = Locale.getDefault().getLanguage().contains("es");

		// Pick the section list for the locale and the unlocked purchases
		int[] menuIds;
		// The most specific combinations are tested first so that a broader case cannot capture
		// them. Example: Spanish with storms and NASA but not ocean fails the first two tests and
		// matches the third, giving spanishNasaGlobalTropicsMenuIds. The list is fixed for this
		// activity instance; later unlocks only show after the activity is created again.
		if (spanishLocale && stormsUnlocked && oceanUnlocked && nasaUnlocked) {
			menuIds = spanishAllMenuIds;
		} else if (spanishLocale && oceanUnlocked && nasaUnlocked) {
			menuIds = spanishNasaOceanMenuIds;
		} else if (spanishLocale && stormsUnlocked && nasaUnlocked) {
			menuIds = spanishNasaGlobalTropicsMenuIds;
		} else if (spanishLocale && stormsUnlocked && oceanUnlocked) {
			menuIds = spanishOceanGlobalTropicsMenuIds;
		} else if (spanishLocale && stormsUnlocked) {
			menuIds = spanishGlobalTropicsMenuIds;
		} else if (spanishLocale && oceanUnlocked) {
			menuIds = spanishOceanMenuIds;
		} else if (spanishLocale && nasaUnlocked) {
			menuIds = spanishNasaMenuIds;
		} else if (spanishLocale) {
			menuIds = spanishMenuIds;
		} else {
			if (stormsUnlocked && oceanUnlocked && nasaUnlocked) {
				menuIds = nasaOceanGlobalTropicsMenuIds;
			} else if (oceanUnlocked && nasaUnlocked) {
				menuIds = nasaOceanMenuIds;
			} else if (stormsUnlocked && nasaUnlocked) {
				menuIds = nasaGlobalTropicsMenuIds;
			} else if (stormsUnlocked && oceanUnlocked) {
				menuIds = oceanGlobalTropicsMenuIds;
			} else if (stormsUnlocked) {
				menuIds = globalTropicsMenuIds;
			} else if (oceanUnlocked) {
				menuIds = oceanMenuIds;
			} else if (nasaUnlocked) {
				menuIds = nasaMenuIds;
			} else {
				menuIds = defaultMenuIds;
			}
		}

		// These ids are drawn as section headers by the adapter; openSection has no branch for
		// them, so tapping one does nothing.
		final HashSet<Integer> headers = new HashSet<>(2);
		headers.add(R.string.hurricanes);
		headers.add(R.string.us_weather);
		final RecyclerView recyclerView = this.findViewById(R.id.list);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		this.sectionAdapter = new TitleRecyclerViewAdapter(this, menuIds, headers);
		this.sectionAdapter.setClickListener(this);
		recyclerView.setAdapter(this.sectionAdapter);

		final ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which the check below
		// treats the same as a disconnected network.
		final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		// The isDestroyed check keeps the dialog from being shown for an activity that is already
		// gone.
		if ((networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnected()) &&
				!this.isDestroyed()) {
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Network Error");
			alertDialog.setMessage("No Connection to the Internet.");
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogDismissListener((byte) 1));
			alertDialog.show();
		}

		// Detect the installed app stores
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// Any app that can handle a market link is listed; the package name test then picks out
		// the Play Store among them.
		intent.setData(Uri.parse("market://search?q=foo"));
		List<ResolveInfo> pkgAppsList = this.getPackageManager().queryIntentActivities(intent, 0);
		boolean foundPlayStore = false;
		for (ResolveInfo resolveInfo : pkgAppsList) {
			final String packageName = resolveInfo.activityInfo.packageName;
			if (packageName.contains("com.android.vending")) {
				foundPlayStore = true;
				break;
			}
		}
		this.playStoreInstalled = foundPlayStore;

		intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// Same detection for the Amazon store through its own link scheme and package name.
		intent.setData(Uri.parse("amzn://apps/android?s=amazon"));
		pkgAppsList = this.getPackageManager().queryIntentActivities(intent, 0);
		boolean foundAmazonStore = false;
		for (ResolveInfo resolveInfo2 : pkgAppsList) {
			final String packageName2 = resolveInfo2.activityInfo.packageName;
			if (packageName2.contains("com.amazon.venezia")) {
				foundAmazonStore = true;
				break;
			}
		}
		this.amazonStoreInstalled = foundAmazonStore;

		// Set up in-app purchases for the detected store
		if (this.amazonStoreInstalled) {
			PurchasingService.registerListener(this, this.purchasingListener);
		} else if (this.playStoreInstalled) {
			this.connectBillingClient();
		}

		// Location permission
		final int playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.getApplicationContext(), GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
		if (playServicesStatus != ConnectionResult.SUCCESS) {
			return;
		}
		if (ContextCompat.checkSelfPermission(this.getApplicationContext(), "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
			// Request code 231 is the one onRequestPermissionsResult checks for.
			ActivityCompat.requestPermissions(this,
					new String[] { "android.permission.ACCESS_COARSE_LOCATION",
							"android.permission.ACCESS_FINE_LOCATION",
							"android.permission.ACCESS_NETWORK_STATE" },
					231);
			return;
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		this.getMenuInflater().inflate(R.menu.title_view_menu, menu);
		if (!this.playStoreInstalled && !this.amazonStoreInstalled) {
			menu.removeItem(R.id.local);
			menu.removeItem(R.id.stormcoverage);
			menu.removeItem(R.id.oceanconditionsforecast);
			menu.removeItem(R.id.nasaimagery);
			menu.removeItem(R.id.satelliteimagery);
		}
		return true;
	}

	@Override
	public final void onDestroy() {
		// Null when the Play path was never taken, as on Amazon devices or devices with no store.
		if (this.billingClient != null) {
			this.billingClient.endConnection();
		}
		super.onDestroy();
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		// Items are matched by their title text against string resources, not by menu id, so each
		// title in the menu resource must equal the string it is compared with here.
		final SharedPreferences prefs = this.getSharedPreferences("PrefsFile", MODE_PRIVATE);

		final Intent intent = new Intent("android.intent.action.VIEW");
		final String _title = item.getTitle().toString();

		if (_title.equals(this.getString(R.string.local_weather))) {
			// The country of the current configuration picks between two store listings; with no
			// store installed, the intent has no data and the resolveActivity check below stops it
			// from being started.
			final boolean usLocale = this.getResources().getConfiguration().locale.getCountry().equals("US");
			if (usLocale) {
				if (this.playStoreInstalled) {
					intent.setData(Uri.parse("market://details?id=com.tordetor.ForecastNow"));
				} else if (this.amazonStoreInstalled) {
					intent.setData(Uri.parse("amzn://apps/android?asin=B005G4FPGE"));
				}
			} else {
				if (this.playStoreInstalled) {
					intent.setData(Uri.parse("market://details?id=tordetor.com.globalcastplus"));
				} else if (this.amazonStoreInstalled) {
					intent.setData(Uri.parse("amzn://apps/android?asin=B06XJP7X84"));
				}
			}
			final PackageManager packageManager = this.getPackageManager();
			if (packageManager != null && intent.resolveActivity(packageManager) != null) {
				this.startActivity(intent);
			}
			return true;
		} else if (_title.equals(this.getString(R.string.about))) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage("Version 12.2\n\n© Northwind Weather Labs")
					.setPositiveButton(R.string.dialog_positive, null)
					.create().show();
			return true;
		} else if (_title.equals(this.getString(R.string.storm_coverage))) {
			// On Play this id is looked up lowercased in productDetailsMap; the Amazon call uses
			// it as written.
			final String productId = "com.tordetor.NOAANow.iap.showstorms";
			// Amazon purchases return at once, and the result reaches purchasingListener instead
			// of onPurchasesUpdated.
			if (this.amazonStoreInstalled) {
				PurchasingService.purchase(productId);
				return true;
			}
			// Each Play purchase branch quietly returns true when billing is not ready or no
			// details were loaded, so the tap does nothing visible.
			if (!this.billingReady) {
				return true;
			}
			final ProductDetails productDetails = (ProductDetails) this.productDetailsMap.get(productId.toLowerCase());
			if (productDetails == null) {
				return true;
			}
			final ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParams = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
					.setProductDetails(productDetails)
					.build());
			final BillingFlowParams flowParams = BillingFlowParams.newBuilder()
					.setProductDetailsParamsList(productDetailsParams)
					.build();
			// The outcome of the billing flow comes back through onPurchasesUpdated, because this
			// activity is the client's listener.
			this.billingClient.launchBillingFlow(this, flowParams);
			return true;
		} else if (_title.equals(this.getString(R.string.ocean_conds_forecast))) {
			final String productId2 = "com.tordetor.noaanow.iap.showoceanforecast";
			if (this.amazonStoreInstalled) {
				PurchasingService.purchase(productId2);
				return true;
			}
			if (!this.billingReady) {
				return true;
			}
			final ProductDetails productDetails2 = (ProductDetails) this.productDetailsMap.get(productId2.toLowerCase());
			if (productDetails2 == null) {
				return true;
			}
			final ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParams2 = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
					.setProductDetails(productDetails2)
					.build());
			final BillingFlowParams flowParams2 = BillingFlowParams.newBuilder()
					.setProductDetailsParamsList(productDetailsParams2)
					.build();
			this.billingClient.launchBillingFlow(this, flowParams2);
			return true;
		} else if (_title.equals(this.getString(R.string.nasa_imagery))) {
			final String productId3 = "com.tordetor.noaanow.iap.shownasaimagery";
			if (this.amazonStoreInstalled) {
				PurchasingService.purchase(productId3);
				return true;
			}
			if (!this.billingReady) {
				return true;
			}
			final ProductDetails productDetails3 = (ProductDetails) this.productDetailsMap.get(productId3.toLowerCase());
			if (productDetails3 == null) {
				return true;
			}
			final ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParams3 = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
					.setProductDetails(productDetails3)
					.build());
			final BillingFlowParams flowParams3 = BillingFlowParams.newBuilder()
					.setProductDetailsParamsList(productDetailsParams3)
					.build();
			this.billingClient.launchBillingFlow(this, flowParams3);
			return true;
		} else if (_title.equals(this.getString(R.string.satellite_imagery))) {
			final String productId4 = "com.tordetor.noaanow.iap.showsatelliteimagery";
			if (this.amazonStoreInstalled) {
				PurchasingService.purchase(productId4);
				return true;
			}
			if (!this.billingReady) {
				return true;
			}
			final ProductDetails productDetails4 = (ProductDetails) this.productDetailsMap.get(productId4.toLowerCase());
			if (productDetails4 == null) {
				return true;
			}
			final ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParams4 = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
					.setProductDetails(productDetails4)
					.build());
			final BillingFlowParams flowParams4 = BillingFlowParams.newBuilder()
					.setProductDetailsParamsList(productDetailsParams4)
					.build();
			this.billingClient.launchBillingFlow(this, flowParams4);
			return true;
		} else if (_title.equals(this.getString(R.string.dark_mode))) {
			// The toggled value is saved before recreate, because the new instance reads DARK
			// again in onCreate.
			this.darkMode = !this.darkMode;
			final SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putBoolean("DARK", this.darkMode);
			prefsEditor.apply();
			this.recreate();
			return true;
		} else if (_title.equals(this.getString(R.string.support))) {
			// Any failure to start the chooser is caught and ignored, so the tap then does
			// nothing.
			try {
				intent.setData(Uri.parse("https://www.weatherapp.example/support/global-storms.html"));
				this.startActivity(Intent.createChooser(intent, "Open with..."));
			} catch (Exception ex) {
				// Nothing could open the link
			}
			return true;
		} else if (_title.equals(this.getString(R.string.privacy_policy))) {
			try {
				intent.setData(Uri.parse("https://www.weatherapp.example/privacy/privacy_policy.html"));
				this.startActivity(Intent.createChooser(intent, "Open with..."));
			} catch (Exception ex) {
				// Nothing could open the link
			}
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final boolean onPrepareOptionsMenu(final Menu menu) {
		// Menu changes only apply when the superclass result allows the menu to be shown.
		final boolean super_res = super.onPrepareOptionsMenu(menu);
		if (super_res) {
			// Null checks cover the items removed in onCreateOptionsMenu when no store is
			// installed; an unlocked item is shown checked and disabled, so it cannot be bought
			// again.
			final MenuItem item = menu.findItem(R.id.stormcoverage);
			if (item != null) {
				item.setChecked(this.stormsUnlocked);
				item.setEnabled(!this.stormsUnlocked);
			}
			final MenuItem item2 = menu.findItem(R.id.oceanconditionsforecast);
			if (item2 != null) {
				item2.setChecked(this.oceanUnlocked);
				item2.setEnabled(!this.oceanUnlocked);
			}
			final MenuItem item3 = menu.findItem(R.id.nasaimagery);
			if (item3 != null) {
				item3.setChecked(this.nasaUnlocked);
				item3.setEnabled(!this.nasaUnlocked);
			}
			final MenuItem item4 = menu.findItem(R.id.satelliteimagery);
			if (item4 != null) {
				item4.setChecked(this.satelliteImageryUnlocked);
				item4.setEnabled(!this.satelliteImageryUnlocked);
			}
			// The darkmode item is never removed and is used without a null check, so the menu
			// resource must contain it.
			final MenuItem item5 = menu.findItem(R.id.darkmode);
			item5.setChecked(this.darkMode);
		}
		return super_res;
	}

	@Override
	public final void onPurchasesUpdated(final BillingResult billingResult, final List purchases) {
		this.stormsUnlocked = false;
		this.oceanUnlocked = false;
		this.nasaUnlocked = false;
		this.satelliteImageryUnlocked = false;
		final SharedPreferences prefs = this.getSharedPreferences("PrefsFile", 0);
		final SharedPreferences.Editor prefsEditor = prefs.edit();

		final int responseCode = billingResult.getResponseCode();
		// The user cancelled the purchase flow
		if (responseCode == 1) {
			return;
		}
		// Code 0 is OK and 7 is ITEM_ALREADY_OWNED in the billing library; both are treated as a
		// valid purchase list.
		if (responseCode == 0 || responseCode == 7) {
			if (purchases != null) {
				// The raw list from the interface is cast to Purchase items without a check.
				for (final Purchase purchase : (List<Purchase>) purchases) {
					this.acknowledgePurchase(purchase);
					final Set<String> purchasedProductSet = new HashSet<String>(purchase.getProducts());
					// Product ids are matched exactly, in lowercase; one purchase can carry
					// several products, and each is checked on its own.
					if (purchasedProductSet.contains("com.tordetor.noaanow.iap.showstorms")) {
						this.stormsUnlocked = true;
						prefsEditor.putBoolean("STORMS", true);
					}
					if (purchasedProductSet.contains("com.tordetor.noaanow.iap.showoceanforecast")) {
						this.oceanUnlocked = true;
						prefsEditor.putBoolean("OCEAN", true);
					}
					if (purchasedProductSet.contains("com.tordetor.noaanow.iap.shownasaimagery")) {
						this.nasaUnlocked = true;
						prefsEditor.putBoolean("NASA", true);
					}
					if (purchasedProductSet.contains("com.tordetor.noaanow.iap.showsatelliteimagery")) {
						this.satelliteImageryUnlocked = true;
						prefsEditor.putBoolean("SATELLITEIMAGERY", true);
					}
				}
				// Any flag no purchase set is written false, so the saved values mirror the list.
				// Example: a single purchase holding only the ocean forecast product saves OCEAN
				// true and the other three keys false.
				if (!this.stormsUnlocked) {
					prefsEditor.putBoolean("STORMS", false);
				}
				if (!this.oceanUnlocked) {
					prefsEditor.putBoolean("OCEAN", false);
				}
				if (!this.nasaUnlocked) {
					prefsEditor.putBoolean("NASA", false);
				}
				if (!this.satelliteImageryUnlocked) {
					prefsEditor.putBoolean("SATELLITEIMAGERY", false);
				}
			} else {
				prefsEditor.putBoolean("STORMS", false);
				prefsEditor.putBoolean("OCEAN", false);
				prefsEditor.putBoolean("NASA", false);
				prefsEditor.putBoolean("SATELLITEIMAGERY", false);
			}
			prefsEditor.apply();
			// The follow-up runs on the UI thread because billing callbacks are not guaranteed to
			// arrive on it.
			this.runOnUiThread(new PostDelayedTask(this, (byte) 0));
		} else {
			final String errorText = this.getString(R.string.iap_unavailable);
			// On any other response code the iap_unavailable text is handed to the UI thread, and
			// the flags stay cleared without being saved.
			this.runOnUiThread(new UiActionRunnable(this, errorText, (byte) 8));
		}
	}

	@Override
	public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		final SharedPreferences prefs = this.getSharedPreferences("PrefsFile", MODE_PRIVATE);
		final SharedPreferences.Editor prefsEditor = prefs.edit();

		// Only the first result, which matches the coarse location entry in the request array,
		// decides the branch; on grant, fixed coordinates are saved under the LATITUDE and
		// LONGITUDE keys.
		if (requestCode == 231 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			prefsEditor.putFloat("LATITUDE", 30.0f);
			prefsEditor.putFloat("LONGITUDE", -95.0f);
			prefsEditor.apply();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();

		// On Amazon, every resume asks for user data, purchase updates and product data for the
		// four add-ons, and the results arrive at purchasingListener. The false argument asks for
		// updates since the last request rather than a full reset.
		if (this.amazonStoreInstalled) {
			PurchasingService.getUserData();
			PurchasingService.getPurchaseUpdates(false);
			final Set<String> productSkus = new HashSet<String>();
			productSkus.add("com.tordetor.NOAANow.iap.showstorms");
			productSkus.add("com.tordetor.noaanow.iap.showoceanforecast");
			productSkus.add("com.tordetor.noaanow.iap.shownasaimagery");
			productSkus.add("com.tordetor.noaanow.iap.showsatelliteimagery");
			PurchasingService.getProductData(productSkus);
		} else {
			// On Play, the owned purchases are only queried after billingReady has become true; a
			// resume that comes before that skips the query.
			if (this.billingReady) {
				this.queryOwnedPurchases();
			}
		}
	}

	/**
	 * The client is built once and reused on later calls, with pending one-time purchases enabled,
	 * automatic service reconnection, and this activity as the purchase listener. billingReady is
	 * cleared before each connection attempt, and the result of startConnection goes to the holder
	 * object given below.
	 */
	public final void connectBillingClient() {
		this.billingReady = false;

		if (this.billingClient == null) {
			final PendingPurchasesParams pendingParams = PendingPurchasesParams.newBuilder()
					.enableOneTimeProducts()
					.build();

			this.billingClient = BillingClient.newBuilder(this)
					.enableAutoServiceReconnection()
					.enablePendingPurchases(pendingParams)
					.setListener(this)
					.build();
		}

		this.billingClient.startConnection(new ProfileResultHolder(this, (byte) 7));
	}

}
