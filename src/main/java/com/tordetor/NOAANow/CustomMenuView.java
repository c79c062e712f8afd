/*
 * Lets the user build a personal start page. Checkable entries in the options menu become saved
 * list rows, and tapping a row opens the matching screen with its stored extras. onCreate reads
 * the theme, purchase flags and saved list (JSON in shared preferences) and binds the list to a
 * RecyclerView. onCreateOptionsMenu trims the menu and maps condensed titles to item IDs, which
 * onPrepareOptionsMenu uses to check entries already saved. onOptionsItemSelected adds or removes
 * rows, onStop writes the list back, and onItemClick turns a row into an Intent. On television
 * devices, dispatchKeyEvent moves a highlight through the rows using the static selectedPos and a
 * self-removing scroll listener.
 */
package com.tordetor.NOAANow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The activity is the click listener for its own adapter, so row taps arrive in onItemClick with
 * the adapter position of the tapped row.
 */
public class CustomMenuView extends Activity implements CustomTitleRecyclerViewAdapter.ItemClickListener {

    /**
     * Saved rows in display order. New picks are appended at the end, and removal deletes the
     * first entry whose stringID matches. The list is loaded from JSON in onCreate and written
     * back in onStop, so a change reaches preferences only once the activity stops.
     */
    private ArrayList<CustomMenuItem> customMenuItems;
    private CustomTitleRecyclerViewAdapter mRecyclerAdapter;
    /**
     * Purchase flags read from preferences in onCreate. They only decide which menu entries
     * onCreateOptionsMenu removes; the saved list is never filtered by them, so rows added earlier
     * stay listed whatever the flags are now.
     */
    private boolean stormCoveragePurchased = false;
    private boolean oceanForecastPurchased = false;
    private boolean nasaImageryPurchased = false;
    /**
     * Index of the highlighted row for remote navigation. Being static, it is shared by every
     * instance and keeps its value when the activity is recreated, which lets onStart restore the
     * highlight.
     */
    private static int selectedPos = 0;
    private boolean isTV = false;
    /**
     * Map from a menu item's condensed title to its resource ID. It covers checkable items at the
     * top level and one submenu level down. The condensed title is also what each saved row stores
     * as stringID, which is how saved rows find their menu items again.
     */
    private HashMap<String, Integer> stringIDs;
    /**
     * True when the default locale's language code contains "es". It keeps the Spanish Atlantic
     * entry in the menu and picks the forecast chart value.
     */
    private boolean isSpanish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The UI mode service tells whether the device runs in television mode. If it is
        // unavailable, isTV stays false and no theme is set here, even when the dark preference is
        // on.
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        // Get preferences for theme
        SharedPreferences prefs = getSharedPreferences("PrefsFile", MODE_PRIVATE);
        boolean dark = prefs.getBoolean("DARK",false);

        if (uiModeManager != null) {
            // A device counts as a TV either through a manufacturer and model-prefix check or
            // through the television UI mode type. Example: a phone with DARK true gets
            // AppThemeDark, a TV with DARK false gets TVTheme, and a phone with DARK false keeps
            // the theme the manifest gives it.
            isTV = (Build.MANUFACTURER.equals("Amazon") && Build.MODEL.contains("AFT")) || uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
            if (isTV && dark) {
                this.setTheme(R.style.TVThemeDark);
            }
            else if (isTV) {
                this.setTheme(R.style.TVTheme);
            }
            else if (dark){
                this.setTheme(R.style.AppThemeDark);
            }
        }
        // The setTheme calls above run before super.onCreate and setContentView so the chosen
        // theme applies to the inflated layout. Moving them later would leave the views in the
        // default theme.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.title_view);

        // The flags are read once per creation, so a purchase made while this screen is open
        // changes the menu only after the activity is created again.
        stormCoveragePurchased = prefs.getBoolean("STORMS", false);
        oceanForecastPurchased = prefs.getBoolean("OCEAN", false);
        nasaImageryPurchased = prefs.getBoolean("NASA",false);

        // Check for Spanish
        String language = Locale.getDefault().getLanguage();
        isSpanish = language.contains("es");

        // An empty string, the default when nothing was saved, yields a fresh empty list. Anything
        // else is parsed by Gson as a list of CustomMenuItem, the same shape onStop writes.
        String jsonString = prefs.getString("CUSTOM_MENU_ITEMS", "");
        if (jsonString != null && jsonString.isEmpty()) {
            customMenuItems = new ArrayList<>();
        }
        else {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
            // builds CustomMenuItem objects rather than generic maps.
            Type type = new TypeToken<List<CustomMenuItem>>(){}.getType();
            customMenuItems = gson.fromJson(jsonString, type);
        }

        // Gson returns null when the stored text is the JSON literal null. In that case no adapter
        // is created and the list view stays unbound.
        if (customMenuItems != null) {
            // set up the RecyclerView
            RecyclerView recyclerView = findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The adapter receives the loaded list and the TV flag. This activity registers as its
            // click listener, so row taps reach onItemClick.
            mRecyclerAdapter = new CustomTitleRecyclerViewAdapter(this, customMenuItems, isTV);
            mRecyclerAdapter.setClickListener(this);
            recyclerView.setAdapter(mRecyclerAdapter);

            // If custom menu items is empty show instructions
            if (customMenuItems.size() == 0) {
                AlertDialog alertDialog = new AlertDialog.Builder(CustomMenuView.this).create();
                String message = "Select items from the menu on this page to build your Quick Start Page. You can remove items by deselecting them from the menu.\n\n" +
                        "To return to using the main menu, deselect Quick Start Page from the menu.";
                alertDialog.setMessage(message);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                        "OK",
                        (dialog, which) -> {
                        });
                alertDialog.show();
            }
        }

        // Sets a static flag on TitleView on every creation. The custommenu branch of
        // onOptionsItemSelected clears it again when the user leaves this page.
        TitleView.customMenuSelected = true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // highlight the selected item
        if (isTV) {
            // On TV, this restores the highlight for selectedPos when the activity becomes
            // visible. The holder is null while that row has no bound view, for example before the
            // first layout pass, so the highlight can be missing until the next key press.
            RecyclerView recyclerView = findViewById(R.id.list);
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(selectedPos);
            if (holder != null) {
                holder.itemView.setBackgroundColor(Color.LTGRAY);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Store custom menu items
        Gson gson = new Gson();
        // The whole list is serialised on every stop. An empty list is saved as "[]", so on the
        // next creation it is parsed rather than replaced by the empty-string branch. apply writes
        // asynchronously, but SharedPreferences updates its in-memory copy at once, so the next
        // read sees the new value.
        String jsonString = gson.toJson(customMenuItems);
        SharedPreferences prefs = getSharedPreferences("PrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("CUSTOM_MENU_ITEMS", jsonString);
        prefsEditor.apply();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // count comes from the adapter, so an empty list gives count 0 and lastItem -1. The
        // DPAD_DOWN guard then fails, because selectedPos 0 is not below 0, and selectedPos stays
        // unchanged.
        int count = mRecyclerAdapter.getItemCount();
        int lastItem = count - 1;

        RecyclerView recyclerView = findViewById(R.id.list);
        // Only key-down events are handled here. Key-up events and unhandled key codes fall
        // through to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (recyclerView != null) {
                // Clears the background of every row that currently has a view, so only the row
                // re-marked by the switch below stays highlighted. This runs on every key press,
                // including keys that are passed on unhandled.
                for (int i = 0; i < count; i++) {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder != null) {
                        holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }

            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Moves one row up, clamped at 0: from 0 the decrement gives -1, which is
                    // reset to 0. The row is highlighted now if it already has a view, and again
                    // by the scroll listener once the smooth scroll settles.
                    if (recyclerView != null && selectedPos >= 0) {
                        selectedPos--;
                        if (selectedPos < 0) {
                            selectedPos = 0;
                        }
                        scrollToPosition(recyclerView, selectedPos);
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(selectedPos);
                        if (holder != null) {
                            holder.itemView.setBackgroundColor(Color.LTGRAY);
                        }
                    }
                    return true;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Moves one row down, clamped at lastItem. With 4 rows and selectedPos 3, the
                    // increment gives 4, which is reset to 3.
                    if (recyclerView != null && selectedPos < count) {
                        selectedPos++;
                        if (selectedPos > lastItem) {
                            selectedPos = lastItem;
                        }
                        scrollToPosition(recyclerView, selectedPos);
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(selectedPos);
                        if (holder != null) {
                            holder.itemView.setBackgroundColor(Color.LTGRAY);
                        }
                    }
                    return true;

                // The gamepad B button is treated as back and consumed.
                case KeyEvent.KEYCODE_BUTTON_B:
                    onBackPressed();
                    return true;

                // Clicks the highlighted row through its own view. Consumed, like up and down.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_BUTTON_A:
                    if (recyclerView != null) {
                        // If the selected row is off screen and has no holder, the key is still
                        // consumed but nothing is clicked.
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(selectedPos);
                        if (holder != null) {
                            holder.itemView.performClick();
                        }
                    }
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates the full menu, then removes entries by purchase state and language. Only the
        // entries that remain can be picked or shown as checked.
        inflater.inflate(R.menu.custom_start_menu, menu);

        // The ocean purchase swaps one entry for another: with it, ndbc is removed and ocean_conds
        // stays, and without it the reverse. The storms purchase controls a whole group, while
        // atlantic_es and nasa depend on language and the NASA purchase.
        if (oceanForecastPurchased) {
            menu.removeItem(R.id.ndbc);
        }
        else {
            menu.removeItem(R.id.ocean_conds);
        }

        if (!stormCoveragePurchased) {
            menu.removeGroup(R.id.storms);
        }

        // Remove Spanish Atlantic menu item if the system language is not Spanish
        if (!isSpanish) {
            menu.removeItem(R.id.atlantic_es);
        }

        // Remove NASA menu item if NASA imagery is not purchased
        if (!nasaImageryPurchased) {
            menu.removeItem(R.id.nasa);
        }

        int menuSize = menu.size();
        // Sized from the top-level item count, which is only a capacity hint. Submenu entries can
        // push the map past that size, and it grows as needed.
        stringIDs = new HashMap<> (menuSize);

        // Create a map from menu condensed title to menu item ID
        // Checkable menu items only
        // Search sub menus but not nested sub menus
        for (int index = 0; index < menuSize; index++) {
            MenuItem item = menu.getItem(index);
            if (item.isCheckable()) {
                stringIDs.put(item.getTitleCondensed().toString(), item.getItemId());
            }
            else if (item.hasSubMenu()) {
               SubMenu subMenu =  item.getSubMenu();
               int subMenuSize = subMenu.size();
               for (int subMenuIndex = 0; subMenuIndex < subMenuSize; subMenuIndex++) {
                   MenuItem subMenuItem = subMenu.getItem(subMenuIndex);
                   if (subMenuItem.isCheckable()) {
                       stringIDs.put(subMenuItem.getTitleCondensed().toString(), subMenuItem.getItemId());
                   }
               }
            }
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The superclass result decides whether the menu is shown, and only then are saved rows
        // reflected as checked items.
        boolean status = super.onPrepareOptionsMenu(menu);

        // If menu was created and displayed, check all items that are in the custom menu
        if (status) {
            // Each saved row is matched by its stringID. Rows whose menu item was removed in
            // onCreateOptionsMenu find no entry and are skipped, so they stay in the list but show
            // no check.
            for (CustomMenuItem customMenuItem : customMenuItems) {
                Integer itemId = stringIDs.get(customMenuItem.stringID);
                if (itemId != null) {
                    MenuItem item = menu.findItem(itemId);
                    item.setChecked(true);
                }
            }
        }
        return status;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Return to the regular menu
        if (id == R.id.custommenu) {

            // Store preference for not calling custom menu
            TitleView.customMenuSelected = false;
            // Leaving the quick start page clears both the static flag and the stored preference
            // before finish, so the choice lasts beyond this process. The saved rows are kept, and
            // onStop writes them again.
            SharedPreferences prefs = getSharedPreferences("PrefsFile", MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean("CUSTOM_MENU_SELECTED", false);
            prefsEditor.apply();
            finish();
            return true;
        }

        // Remove item if it was already checked
        if (item.isChecked()) {
            int size = customMenuItems.size();
            for (int index = 0; index < size; index++) {
                if (customMenuItems.get(index).stringID.equals(item.getTitleCondensed().toString())) {
                    customMenuItems.remove(index);
                    item.setChecked(false);
                    if (mRecyclerAdapter != null) {
                        mRecyclerAdapter.notifyDataSetChanged();
                    }
                    return true;
                }
            }
        }

        // Checkable menu item selected
        if (item.isCheckable()) {

            boolean result;
            // An unchecked, checkable item becomes a new row. stringID holds the condensed title
            // for later matching, and title holds the full title, which may get a suffix below.
            CustomMenuItem customMenuItem = new CustomMenuItem();
            customMenuItem.stringID = item.getTitleCondensed().toString();
            customMenuItem.title = item.getTitle().toString();

            // Annotate title of certain items with additional detail
            switch (item.getGroupId()) {
                case R.id.grayscale:
                    customMenuItem.title += " - Grayscale";
                    break;
                case R.id.color:
                    customMenuItem.title += " - Color";
                    break;
                case R.id.atl_ocean:
                    customMenuItem.title += " - " + getString(R.string.atl_ocean);
                    break;
                case R.id.pac_ocean:
                    customMenuItem.title += " - " + getString(R.string.pac_ocean);
                    break;
                case R.id.wk1:
                    customMenuItem.title += " - " + getString(R.string.wk1);
                    break;
                case R.id.wk2:
                    customMenuItem.title += " - " + getString(R.string.wk2);
                    break;
            }

            // Switch through the menu item resources
            switch (item.getItemId()) {

                case R.id.americas_gray:
                case R.id.atlantic_ocean:
                case R.id.atlantic_ocean1:
                case R.id.indian_ocean:
                case R.id.north_pacific:
                case R.id.south_pacific:
                case R.id.npole1:
                case R.id.npole2:
                case R.id.npole3:
                case R.id.pole1:
                case R.id.pole2:
                case R.id.eu_asia:
                case R.id.npole1_gray:
                case R.id.npole2_gray:
                case R.id.npole3_gray:
                case R.id.pole1_gray:
                case R.id.pole2_gray:
                case R.id.eu_asia_gray:

                    // For satellite regions, SATREGION takes a short code and COLOR a boolean.
                    // Each color item has a grayscale twin with the same code and COLOR false.
                    // Example: npole2 gives code "h" with COLOR true, and npole2_gray gives "h"
                    // with COLOR false.
                    customMenuItem.bundleKeyOne = "SATREGION";
                    switch (item.getItemId()) {
                        case R.id.americas_gray:
                            customMenuItem.bundleValueOne = "a";
                            customMenuItem.bundleKeyFour = "COLOR";
                            customMenuItem.bundleValueFour = false;
                            break;
                        case R.id.atlantic_ocean:
                            customMenuItem.bundleValueOne = "b1";
                            customMenuItem.bundleKeyFour = "COLOR";
                            customMenuItem.bundleValueFour = true;
                            break;
                        case R.id.atlantic_ocean1:
                            customMenuItem.bundleValueOne = "b1";
                            customMenuItem.bundleKeyFour = "COLOR";
                            customMenuItem.bundleValueFour = false;
                            break;
                        case R.id.indian_ocean:
                            customMenuItem.bundleValueOne = "e";
                            customMenuItem.bundleKeyFour = "COLOR";
                            customMenuItem.bundleValueFour = false;
                            break;
                        case R.id.north_pacific:
                            customMenuItem.bundleValueOne = "m";
                            customMenuItem.bundleKeyFour = "COLOR";
                            customMenuItem.bundleValueFour = false;
                            break;
                        case R.id.south_pacific:
                            customMenuItem.bundleValueOne = "f";
                            customMenuItem.bundleKeyFour = "COLOR";
                            customMenuItem.bundleValueFour = false;
                            break;
                        case R.id.npole1:
                            customMenuItem.bundleValueOne = "g";
                            customMenuItem.bundleKeyFour = "COLOR";
                            customMenuItem.bundleValueFour = true;
                            break;
                        case R.id.npole1_gray:
                            customMenuItem.bundleValueOne = "g";
                            customMenuItem.bundleKeyFour = "COLOR";
                            customMenuItem.bundleValueFour = false;
                            break;
                        case R.id.npole2:
                            customMenuItem.bundleValueOne = "h";
                            customMenuItem.bundleKeyFour = "COLOR";
                            customMenuItem.bundleValueFour = true;
                            break;
                        case R.id.npole2_gray:
                            customMenuItem.bundleValueOne = "h";
                            customMenuItem.bundleKeyFour = "COLOR";
                            customMenuItem.bundleValueFour = false;
                            break;
                        case R.id.npole3:
                            customMenuItem.bundleValueOne = "i";
                            customMenuItem.bundleKeyFour = "COLOR";
                            customMenuItem.bundleValueFour = true;
                            break;
                        case R.id.npole3_gray:
                            customMenuItem.bundleValueOne = "i";
                            customMenuItem.bundleKeyFour = "COLOR";
                            customMenuItem.bundleValueFour = false;
                            break;
                        case R.id.pole1:
                            customMenuItem.bundleValueOne = "j";
                            customMenuItem.bundleKeyFour = "COLOR";
                            customMenuItem.bundleValueFour = true;
                            break;
                        case R.id.pole1_gray:
                            customMenuItem.bundleValueOne = "j";
                            customMenuItem.bundleKeyFour = "COLOR";
                            customMenuItem.bundleValueFour = false;
                            break;
                        case R.id.pole2:
                            customMenuItem.bundleValueOne = "k";
                            customMenuItem.bundleKeyFour = "COLOR";
                            customMenuItem.bundleValueFour = true;
                            break;
                        case R.id.pole2_gray:
                            customMenuItem.bundleValueOne = "k";
                            customMenuItem.bundleKeyFour = "COLOR";
                            customMenuItem.bundleValueFour = false;
                            break;
                        case R.id.eu_asia:
                            customMenuItem.bundleValueOne = "d";
                            customMenuItem.bundleKeyFour = "COLOR";
                            customMenuItem.bundleValueFour = true;
                            break;
                        case R.id.eu_asia_gray:
                            customMenuItem.bundleValueOne = "d";
                            customMenuItem.bundleKeyFour = "COLOR";
                            customMenuItem.bundleValueFour = false;
                            break;
                    }

                    customMenuItem.className = AVSatelliteView.class.getName();
                    result = true;
                    break;

                case R.id.cp_cyclone_basin:
                case R.id.ep_cyclone_basin:
                case R.id.atlantic:
                case R.id.severe:
                case R.id.evl:
                case R.id.jtwc:
                case R.id.atlantic_es:

                    // For feed entries, VIEW carries an integer from 2 to 8 that is different for
                    // each item, and the first value holds the feed address. jtwc and evl set only
                    // VIEW, so their first value stays whatever CustomMenuItem starts with.
                    switch (item.getItemId()) {
                        case R.id.atlantic:
                            customMenuItem.bundleValueOne = "https://www.nhc.noaa.gov/index-at.xml";
                            customMenuItem.bundleValueTwo = 2;
                            break;
                        case R.id.atlantic_es:
                            customMenuItem.bundleValueOne = "https://www.nhc.noaa.gov/index-at-sp.xml";
                            customMenuItem.bundleValueTwo = 8;
                            break;
                        case R.id.ep_cyclone_basin:
                            customMenuItem.bundleValueOne = "https://www.nhc.noaa.gov/index-ep.xml";
                            customMenuItem.bundleValueTwo = 3;
                            break;
                        case R.id.cp_cyclone_basin:
                            customMenuItem.bundleValueOne = "https://www.prh.noaa.gov/cphc/index-cp.xml";
                            customMenuItem.bundleValueTwo = 4;
                            break;
                        case R.id.jtwc:
                            customMenuItem.bundleValueTwo = 5;
                            break;
                        case R.id.evl:
                            customMenuItem.bundleValueTwo = 7;
                            break;
                        case R.id.severe:
                            customMenuItem.bundleValueOne = "https://www.spc.noaa.gov/products/spcrss.xml";
                            customMenuItem.bundleValueTwo = 6;
                            break;
                    }

                    // These keys are set after the inner switch, so every one of the seven feed
                    // rows carries both a URL and a VIEW pair.
                    customMenuItem.bundleKeyOne = "URL";
                    customMenuItem.bundleKeyTwo = "VIEW";
                    customMenuItem.className = FeedView.class.getName();
                    result = true;
                    break;

                case R.id.above_temp:
                case R.id.above_temp2:
                case R.id.below_temp:
                case R.id.below_temp2:
                case R.id.lower_precip:
                case R.id.cyclone_formation:
                case R.id.lower_precip2:
                case R.id.cyclone_formation2:
                case R.id.upper_precip:
                case R.id.upper_precip2:

                    // Week-one and week-two hazard layers. Every item opens MapView with a KML URL
                    // and LAYERTYPE 4, and each ID ending in 2 takes the week-two file.
                    customMenuItem.bundleKeyOne = "URL";
                    switch (item.getItemId()) {
                        case R.id.above_temp:
                            customMenuItem.bundleValueOne = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/WARM_WK1.kml";
                            break;
                        case R.id.above_temp2:
                            customMenuItem.bundleValueOne = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/WARM_WK2.kml";
                            break;
                        case R.id.below_temp:
                            customMenuItem.bundleValueOne = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/COLD_WK1.kml";
                            break;
                        case R.id.below_temp2:
                            customMenuItem.bundleValueOne = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/COLD_WK2.kml";
                            break;
                        case R.id.lower_precip:
                            customMenuItem.bundleValueOne = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/DRY_WK1.kml";
                            break;
                        case R.id.lower_precip2:
                            customMenuItem.bundleValueOne = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/DRY_WK2.kml";
                            break;
                        case R.id.upper_precip:
                            customMenuItem.bundleValueOne = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/WET_WK1.kml";
                            break;
                        case R.id.upper_precip2:
                            customMenuItem.bundleValueOne = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/WET_WK2.kml";
                            break;
                        case R.id.cyclone_formation:
                            customMenuItem.bundleValueOne = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/TC_WK1.kml";
                            break;
                        case R.id.cyclone_formation2:
                            customMenuItem.bundleValueOne = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/TC_WK2.kml";
                            break;
                    }

                    customMenuItem.bundleKeyThree = "LAYERTYPE";
                    customMenuItem.bundleValueThree = 4;
                    customMenuItem.className = MapView.class.getName();
                    result = true;
                    break;

                case R.id.cyclone_track:
                    customMenuItem.bundleKeyOne = "URL";
                    customMenuItem.bundleValueOne = "https://www.nrlmry.navy.mil/TC.html";
                    customMenuItem.className = NowCoastFeedView.class.getName();
                    result = true;
                    break;

                case R.id.eight_snowfalll:
                case R.id.four_snowfall:
                case R.id.twelve_snowfalll:
                case R.id.freeezing_rain:
                case R.id.river_flood:
                case R.id.day_qpf:
                case R.id.fivedays_qpf:
                case R.id.excess_rainfall:
                case R.id.sig_weather:
                {
                    // Forecast overlays for MapView carry a URL and LAYERTYPE 4, plus two boolean
                    // flags worked out from the item ID below.
                    switch (item.getItemId()) {
                        case R.id.eight_snowfalll:
                            customMenuItem.bundleValueOne = "https://www.wpc.ncep.noaa.gov/kml/winwx/Day1_psnow_gt_08inches.kml";
                            break;
                        case R.id.freeezing_rain:
                            customMenuItem.bundleValueOne = "https://www.wpc.ncep.noaa.gov/kml/winwx/Day1_picez_gt_.25inch.kml";
                            break;
                        case R.id.four_snowfall:
                            customMenuItem.bundleValueOne = "https://www.wpc.ncep.noaa.gov/kml/winwx/Day1_psnow_gt_04inches.kml";
                            break;
                        case R.id.twelve_snowfalll:
                            customMenuItem.bundleValueOne = "https://www.wpc.ncep.noaa.gov/kml/winwx/Day1_psnow_gt_12inches.kml";
                            break;
                        case R.id.river_flood:
                            customMenuItem.bundleValueOne = "https://www.wpc.ncep.noaa.gov/kml/fop/fop_v2.kmz";
                            break;
                        case R.id.day_qpf:
                            customMenuItem.bundleValueOne = "https://www.wpc.ncep.noaa.gov/kml/qpf/QPF24hr_Day1_latest.kml";
                            break;
                        case R.id.fivedays_qpf:
                            customMenuItem.bundleValueOne = "https://www.wpc.ncep.noaa.gov/kml/qpf/QPF120hr_Day1-5_latest.kml";
                            break;
                        case R.id.excess_rainfall:
                            customMenuItem.bundleValueOne = "https://www.wpc.ncep.noaa.gov/kml/ero/Day_1_Excessive_Rainfall_Outlook.kmz";
                            break;
                        case R.id.sig_weather:
                            customMenuItem.bundleValueOne = "https://www.wpc.ncep.noaa.gov/kml/noaa_chart/WPC_Day1_SigWx_latest.kml";
                            break;
                    }

                    customMenuItem.bundleKeyOne = "URL";
                    customMenuItem.bundleKeyThree = "LAYERTYPE";
                    customMenuItem.bundleValueThree = 4;
                    customMenuItem.bundleKeyFour = "ANIMATE";
                    // ANIMATE is false only for fivedays_qpf and river_flood, and STORMNAME is
                    // true only for excess_rainfall and river_flood. Example: river_flood gives
                    // ANIMATE false and STORMNAME true, while day_qpf gives true and false.
                    customMenuItem.bundleValueFour = item.getItemId() != R.id.fivedays_qpf && item.getItemId() != R.id.river_flood;
                    customMenuItem.bundleKeyFive = "STORMNAME";
                    customMenuItem.bundleValueFive = item.getItemId() == R.id.excess_rainfall || item.getItemId() == R.id.river_flood;
                    customMenuItem.className = MapView.class.getName();
                    result = true;
                    }
                    break;

                case R.id.five_mb:
                case R.id.five_mb_pac:
                case R.id.state_analysis:
                case R.id.state_analysis_pac:
                case R.id.surface_analysis:
                case R.id.surface_analysis_pac:
                case R.id.wave_period:
                case R.id.wave_period_pac:
                case R.id.ww_forecast:
                case R.id.ww_forecast_pac:
                    // Ocean charts: each Atlantic item has a Pacific twin ending in _pac. Both
                    // open OceanConditionsView with their own image URL.
                    switch (item.getItemId()) {
                        case R.id.five_mb:
                            customMenuItem.bundleValueOne = "https://ocean.weather.gov/shtml/A_24hr500.gif";
                            break;
                        case R.id.five_mb_pac:
                            customMenuItem.bundleValueOne = "https://ocean.weather.gov/shtml/P_24hr500.gif";
                            break;
                        case R.id.state_analysis:
                            customMenuItem.bundleValueOne = "https://ocean.weather.gov/shtml/pjaa99.gif";
                            break;
                        case R.id.state_analysis_pac:
                            customMenuItem.bundleValueOne = "https://ocean.weather.gov/shtml/pjba99.gif";
                            break;
                        case R.id.surface_analysis:
                            customMenuItem.bundleValueOne = "https://ocean.weather.gov/A_sfc_full_ocean_color.png";
                            break;
                        case R.id.surface_analysis_pac:
                            customMenuItem.bundleValueOne = "https://ocean.weather.gov/P_sfc_full_ocean_color.png";
                            break;
                        case R.id.wave_period:
                            customMenuItem.bundleValueOne = "https://ocean.weather.gov/shtml/A_024hrwper_color.gif";
                            break;
                        case R.id.wave_period_pac:
                            customMenuItem.bundleValueOne = "https://ocean.weather.gov/shtml/P_024hrwper_color.gif";
                            break;
                        case R.id.ww_forecast:
                            customMenuItem.bundleValueOne = "https://ocean.weather.gov/shtml/A_24hrww.gif";
                            break;
                        case R.id.ww_forecast_pac:
                            customMenuItem.bundleValueOne = "https://ocean.weather.gov/shtml/P_24hrww.gif";
                            break;
                    }
                    customMenuItem.bundleKeyOne = "URL";
                    customMenuItem.bundleKeyFour = "ANIMATE";
                    // ANIMATE is true for the five_mb, wave_period and ww_forecast items of both
                    // oceans, and false for state_analysis and surface_analysis. Every ID that
                    // reaches this case lands in one of the branches.
                    switch (item.getItemId()) {
                        case R.id.five_mb:
                        case R.id.five_mb_pac:
                        case R.id.wave_period:
                        case R.id.wave_period_pac:
                        case R.id.ww_forecast:
                        case R.id.ww_forecast_pac:
                            customMenuItem.bundleValueFour = true;
                            break;
                        case R.id.state_analysis:
                        case R.id.state_analysis_pac:
                            customMenuItem.bundleValueFour = false;
                            break;
                        case R.id.surface_analysis:
                        case R.id.surface_analysis_pac:
                            customMenuItem.bundleValueFour = false;
                            break;
                    }
                    customMenuItem.className = OceanConditionsView.class.getName();
                    result = true;
                    break;

                // Space gets no extras besides TITLE, which onItemClick always adds.
                case R.id.space:
                    customMenuItem.className = SpaceListView.class.getName();
                    result = true;
                    break;

                // All GOES sector entries open GOESView with only a URL pair, differing only in
                // the query string.
                case R.id.us_east:
                    customMenuItem.bundleKeyOne = "URL";
                    customMenuItem.bundleValueOne = "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G16&sector=eus&band=14&length=24";
                    customMenuItem.className = GOESView.class.getName();
                    result = true;
                    break;

                case R.id.us_west:
                    customMenuItem.bundleKeyOne = "URL";
                    customMenuItem.bundleValueOne = "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G17&sector=wus&band=14&length=24";
                    customMenuItem.className = GOESView.class.getName();
                    result = true;
                    break;

                case R.id.canada:
                    customMenuItem.bundleKeyOne = "URL";
                    customMenuItem.bundleValueOne = "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G16&sector=can&band=14&length=24";
                    customMenuItem.className = GOESView.class.getName();
                    result = true;
                    break;

                case R.id.ne_pacific:
                    customMenuItem.bundleKeyOne = "URL";
                    customMenuItem.bundleValueOne = "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G17&sector=np&band=14&length=24";
                    customMenuItem.className = GOESView.class.getName();
                    result = true;
                    break;

                case R.id.s_rockies:
                    customMenuItem.bundleKeyOne = "URL";
                    customMenuItem.bundleValueOne = "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G16&sector=sr&band=zz&length=24";
                    customMenuItem.className = GOESView.class.getName();
                    result = true;
                    break;

                case R.id.n_rockies:
                    customMenuItem.bundleKeyOne = "URL";
                    customMenuItem.bundleValueOne = "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G16&sector=nr&band=zz&length=24";
                    customMenuItem.className = GOESView.class.getName();
                    result = true;
                    break;

                case R.id.mexico:
                    customMenuItem.bundleKeyOne = "URL";
                    customMenuItem.bundleValueOne = "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G16&sector=mex&band=14&length=24";
                    customMenuItem.className = GOESView.class.getName();
                    result = true;
                    break;

                case R.id.caribbean:
                    customMenuItem.bundleKeyOne = "URL";
                    customMenuItem.bundleValueOne = "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G16&sector=car&band=14&length=24";
                    customMenuItem.className = GOESView.class.getName();
                    result = true;
                    break;

                case R.id.conus:
                    customMenuItem.bundleKeyOne = "URL";
                    customMenuItem.bundleValueOne = "https://www.star.nesdis.noaa.gov/GOES/conus_band.php?sat=G16&band=14&length=24";
                    customMenuItem.className = GOESView.class.getName();
                    result = true;
                    break;

                case R.id.trop_atlantic:
                    customMenuItem.bundleKeyOne = "URL";
                    customMenuItem.bundleValueOne = "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G16&sector=taw&band=14&length=24";
                    customMenuItem.className = GOESView.class.getName();
                    result = true;
                    break;

                case R.id.americas:
                    customMenuItem.bundleKeyOne = "URL";
                    customMenuItem.bundleValueOne = "https://www.star.nesdis.noaa.gov/GOES/fulldisk_band.php?sat=G16&band=14&length=24";
                    customMenuItem.className = GOESView.class.getName();
                    result = true;
                    break;

                case R.id.central_pacific:
                    customMenuItem.bundleKeyOne = "URL";
                    customMenuItem.bundleValueOne = "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G17&sector=tpw&band=14&length=24";
                    customMenuItem.className = GOESView.class.getName();
                    result = true;
                    break;

                case R.id.gulf_mexico:
                    customMenuItem.bundleKeyOne = "URL";
                    customMenuItem.bundleValueOne = "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G16&sector=gm&band=14&length=24";
                    customMenuItem.className = GOESView.class.getName();
                    result = true;
                    break;

                // These three open SatelliteView instead of GOESView, still with only a URL pair.
                case R.id.northwestern_pacific:
                    customMenuItem.bundleKeyOne = "URL";
                    customMenuItem.bundleValueOne = "https://www.ssd.noaa.gov/jma/nwpac/";
                    customMenuItem.className = SatelliteView.class.getName();
                    result = true;
                    break;

                case R.id.western_pacific:
                    customMenuItem.bundleKeyOne = "URL";
                    customMenuItem.bundleValueOne = "https://www.ssd.noaa.gov/jma/wpac/";
                    customMenuItem.className = SatelliteView.class.getName();
                    result = true;
                    break;

                case R.id.northeastern_atlantic:
                    customMenuItem.bundleKeyOne = "URL";
                    customMenuItem.bundleValueOne = "https://www.ssd.noaa.gov/eumet/neatl/";
                    customMenuItem.className = SatelliteView.class.getName();
                    result = true;
                    break;

                case R.id.northeastern_pacific:
                    customMenuItem.bundleKeyOne = "URL";
                    customMenuItem.bundleValueOne = "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G17&sector=ak&band=14&length=24";
                    customMenuItem.className = GOESView.class.getName();
                    result = true;
                   break;

                // These four give AVSatelliteView a URL pair and no SATREGION or COLOR, unlike the
                // region items above that open the same class.
                case R.id.atl_ind:
                    customMenuItem.bundleKeyOne = "URL";
                    customMenuItem.bundleValueOne = "https://www.cpc.ncep.noaa.gov/products/international/irloop/24hr/ir_atlind";
                    customMenuItem.className = AVSatelliteView.class.getName();
                    result = true;
                    break;

                case R.id.atl_pac:
                    customMenuItem.bundleKeyOne = "URL";
                    customMenuItem.bundleValueOne = "https://www.cpc.ncep.noaa.gov/products/international/irloop/24hr/ir_atl_pacific";
                    customMenuItem.className = AVSatelliteView.class.getName();
                    result = true;
                   break;

                case R.id.global:
                    customMenuItem.bundleKeyOne = "URL";
                    customMenuItem.bundleValueOne = "https://www.cpc.ncep.noaa.gov/products/international/irloop/24hr/ir_global";
                    customMenuItem.className = AVSatelliteView.class.getName();
                    result = true;
                    break;

                case R.id.ind_pac:
                    customMenuItem.bundleKeyOne = "URL";
                    customMenuItem.bundleValueOne = "https://www.cpc.ncep.noaa.gov/products/international/irloop/24hr/ir_asia_pacific";
                    customMenuItem.className = AVSatelliteView.class.getName();
                    result = true;
                    break;

                // Buoy entries carry no URL, only LAYERTYPE 3 for MapView. ndbc and ndbc1 produce
                // the same row apart from their titles.
                case R.id.ndbc:
                case R.id.ndbc1:
                    customMenuItem.bundleKeyThree = "LAYERTYPE";
                    customMenuItem.bundleValueThree = 3;
                    customMenuItem.className = MapView.class.getName();
                    result = true;
                    break;

                case R.id.weather_radar:
                    customMenuItem.bundleKeyOne = "URL";
                    customMenuItem.bundleValueOne = "https://radar.weather.gov/Conus/Loop/NatLoop.gif";
                    customMenuItem.className = USRadarView.class.getName();
                    result = true;
                    break;

                case R.id.forecast_chart:
                    customMenuItem.bundleKeyOne = "URL";
                    // The URL pair holds a short chart key rather than an address, chosen by the
                    // Spanish flag.
                    customMenuItem.bundleValueOne = isSpanish ? "sp_noaad" : "noaad";
                    customMenuItem.className = ForecastView.class.getName();
                    result = true;
                    break;

                case R.id.uv_indexc:
                    // Like space, this row launches with only TITLE in its extras.
                    customMenuItem.className = UVIndexView.class.getName();
                    result = true;
                    break;

                default:
                    // Any other checkable item takes the default handler's return value. It still
                    // reaches the append below with only stringID and title filled in.
                    result = super.onOptionsItemSelected(item);
                    break;
            }

            // Add this item to the array and select it in the menu
            customMenuItems.add(customMenuItem);
            item.setChecked(true);
            if (mRecyclerAdapter != null) {
                mRecyclerAdapter.notifyDataSetChanged();
            }
            // Returns the branch's result; every explicit branch above sets true.
            return result;
        }
        // Non-checkable items are consumed here with no change to the list.
        return true;
    }

    @Override
    public void onItemClick(View view, int position) {

        // Package to save id and title in bundle
        Bundle bundle = new Bundle();
        // Reads the row back from the adapter by position and rebuilds the launch extras from its
        // stored pairs.
        CustomMenuItem customMenuItem = mRecyclerAdapter.getCustomMenuItem(position);
        String title = customMenuItem.title;
        int seploc = title.indexOf(" - ");
        // With seploc > 0, the title is cut at the first " - ": "T - Color" becomes "T". A title
        // with no separator, or one starting with it (seploc 0), is kept whole.
        if (seploc > 0) {  // Don't save any added suffix
             title = title.substring(0, seploc);
        }
        bundle.putString("TITLE", title);

        if (customMenuItem.bundleKeyOne != null) {
            bundle.putString(customMenuItem.bundleKeyOne, customMenuItem.bundleValueOne);
        }
        if (customMenuItem.bundleKeyTwo != null) {
            bundle.putInt(customMenuItem.bundleKeyTwo, customMenuItem.bundleValueTwo);
        }
        if (customMenuItem.bundleKeyThree != null) {
            bundle.putInt(customMenuItem.bundleKeyThree, customMenuItem.bundleValueThree);
        }
        if (customMenuItem.bundleKeyFour != null) {
            bundle.putBoolean(customMenuItem.bundleKeyFour, customMenuItem.bundleValueFour);
        }
        if (customMenuItem.bundleKeyFive != null) {
            bundle.putBoolean(customMenuItem.bundleKeyFive, customMenuItem.bundleValueFive);
        }
        try {
            // The target class is loaded by its stored name. If loading or starting fails, the
            // exception is swallowed and the tap has no visible effect.
            Intent intent = new Intent(this, Class.forName(customMenuItem.className));
            // Set up bundle
            intent.putExtras(bundle);
            startActivity(intent);
        }
        catch (Exception ignored) {

        }
    }

    // Scroll to the position and highlight it once scrolling stops
    private void scrollToPosition(RecyclerView view, int position) {
        // Removing before adding keeps a single registration even when keys arrive faster than
        // scrolls finish. Removing a listener that is not registered has no effect.
        view.removeOnScrollListener(onScrollListener);
        view.addOnScrollListener(onScrollListener);
        view.smoothScrollToPosition(position);
    }

    /**
     * Shared listener for scrollToPosition. When the scroll comes to rest, it unregisters itself
     * and highlights the selected row, which covers rows that had no view holder when the key was
     * handled.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Stop listening
                recyclerView.removeOnScrollListener(this);
                // selectedPos is read when scrolling stops, not when the key was pressed, so after
                // several quick presses only the latest position is highlighted.
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(selectedPos);
                if (holder != null) {
                    holder.itemView.setBackgroundColor(Color.LTGRAY);
                }
            }
        }
    };

}
