/*
 * Shows a fixed list of satellite-image regions and, when a row is picked, starts a viewer
 * activity with extras that describe that region. onCreate picks a theme from a stored dark-mode
 * flag and a TV check, then fills a RecyclerView through TitleRecyclerViewAdapter with the TITLES
 * string IDs. dispatchKeyEvent moves a highlighted row through the static selectedPos, scrolls to
 * it, and turns the center or A key into a click on that row, so taps and remote presses both end
 * in onItemClick. onItemClick maps the row's string ID to GOESView, SatelliteView or
 * AVSatelliteView and fills its extras. The highlight is painted in three places that share
 * selectedPos: onStart, right after each move, and onScrollListener once a smooth scroll settles.
 */
package com.tordetor.NOAANow;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ColorSatListView extends Activity implements TitleRecyclerViewAdapter.ItemClickListener {

    /**
     * Built in onCreate; dispatchKeyEvent reads its row count from it, and onItemClick uses it to
     * turn a clicked position back into a string ID.
     */
    private TitleRecyclerViewAdapter mRecyclerAdapter;
    /**
     * Set once in onCreate. It stays false when the UiModeManager service is unavailable, and in
     * that case no theme is set at all, even with dark mode on.
     */
    private boolean isTV = false;
    /**
     * Index of the highlighted row. Because it is static, every instance of this class shares it
     * and it keeps its value while the process lives, so returning to the list lets onStart
     * repaint the last choice. GrayscaleSatListView has its own separate field.
     */
    private static int selectedPos = 0;

    /**
     * Row IDs handed to the adapter. There are 24 entries, so lastIndex in dispatchKeyEvent is 23.
     * Every entry has a case in onItemClick, which switches on the ID rather than the position, so
     * reordering this array needs no change there.
     */
    private static final int[] TITLES = {
            R.string.conus,
            R.string.americas,
            R.string.us_east,
            R.string.n_rockies,
            R.string.s_rockies,
            R.string.gulf_mexico,
            R.string.caribbean,
            R.string.trop_atlantic,
            R.string.atlantic_ocean,
            R.string.northeastern_atlantic,
            R.string.us_west,
            R.string.northeastern_pacific,
            R.string.canada,
            R.string.mexico,
            R.string.ne_pacific,
            R.string.central_pacific,
            R.string.northwestern_pacific,
            R.string.western_pacific,
            R.string.eu_asia,
            R.string.pole1,
            R.string.pole2,
            R.string.npole1,
            R.string.npole2,
            R.string.npole3
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A missing "DARK" key counts as false.
        SharedPreferences settings = getSharedPreferences("PrefsFile",MODE_PRIVATE);
        boolean darkMode = settings.getBoolean("DARK", false);

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (uiModeManager != null) {
            // A device counts as TV when either a manufacturer-and-model string match succeeds or
            // the system reports television UI mode; either one is enough.
            isTV = (Build.MANUFACTURER.equals("Amazon") && Build.MODEL.contains("AFT")) || uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;

            // setTheme has to run before super.onCreate and setContentView so the inflated views
            // use the chosen theme. With neither flag set, the activity's default theme stays.
            if (isTV && darkMode) {
                setTheme(R.style.TVThemeDark);
            } else if (isTV) {
                setTheme(R.style.TVTheme);
            } else if (darkMode) {
                setTheme(R.style.AppThemeDark);
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_view);

        Bundle extras = getIntent().getExtras();

        // The caller may pass a title resource ID under "TITLE". Without any extras, the default
        // label stays.
        if (extras != null) {
            setTitle(extras.getInt("TITLE"));
        }

        // set up the RecyclerView
        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerAdapter = new TitleRecyclerViewAdapter(this, TITLES, null, isTV);
        // Registering this activity means taps and the performClick issued by dispatchKeyEvent
        // both arrive at onItemClick.
        mRecyclerAdapter.setClickListener(this);
        recyclerView.setAdapter(mRecyclerAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isTV) {
            RecyclerView recyclerView = findViewById(R.id.list);
            // findViewHolderForAdapterPosition returns null when the row has no laid-out view, for
            // example before the first layout pass or when the row is off screen, and then nothing
            // is painted. After coming back from a viewer, the row at selectedPos is highlighted
            // again here.
            RecyclerView.ViewHolder itemViewHolder = recyclerView.findViewHolderForAdapterPosition(selectedPos);
            if (itemViewHolder != null) {
                View v = itemViewHolder.itemView;
                v.setBackgroundColor(Color.LTGRAY);
            }
        }
    }

    /**
     * Runs for every key event, whether or not isTV is set. On key down it first clears all bound
     * rows, then handles up, down, center/A and B and consumes them. Key-up events and all other
     * keys go to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Don't do anything on a key up event
        int itemCount = mRecyclerAdapter.getItemCount();
        // With 24 titles this is 23; it is the clamp for moving down.
        int lastIndex = itemCount - 1;
        RecyclerView recyclerView = findViewById(R.id.list);

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // For every visible item, set its non-selected background color
            if (recyclerView != null) {
                // Walks every adapter position, but only rows with a bound view holder change.
                // Off-screen positions return null and are skipped.
                for (int i = 0; i < itemCount; i++) {
                    RecyclerView.ViewHolder itemViewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (itemViewHolder != null) {
                        View v = itemViewHolder.itemView;
                        v.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
            int keyCode = event.getKeyCode();
            // The click goes to the row at selectedPos; the key is consumed, like up and down.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A) {
                if (recyclerView != null) {
                    RecyclerView.ViewHolder itemViewHolder = recyclerView.findViewHolderForAdapterPosition(selectedPos);
                    if (itemViewHolder != null) {
                        View v = itemViewHolder.itemView;
                        // performClick fires the row view's click listener. When the row at
                        // selectedPos has no bound view holder, nothing happens.
                        v.performClick();
                    }
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (recyclerView != null && selectedPos >= 0) {
                    // Step up and clamp at 0. From 0 the value goes to -1 and back to 0, so the
                    // top row stays selected.
                    selectedPos--;
                    if (selectedPos < 0) {
                        selectedPos = 0;
                    }
                    // The scroll starts before the paint below. If the target row is not bound
                    // yet, the paint is skipped and onScrollListener paints it once the scroll
                    // stops.
                    scrollToPosition(recyclerView, selectedPos);

                    RecyclerView.ViewHolder itemViewHolder = recyclerView.findViewHolderForAdapterPosition(selectedPos);
                    if (itemViewHolder != null) {
                        View v = itemViewHolder.itemView;
                        v.setBackgroundColor(Color.LTGRAY);
                    }
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (recyclerView != null && selectedPos < itemCount) {
                    // Step down and clamp at lastIndex. With 24 rows, 23 becomes 24 and is clamped
                    // back to 23, so the bottom row stays selected.
                    selectedPos++;
                    if (selectedPos > lastIndex) {
                        selectedPos = lastIndex;
                    }
                    scrollToPosition(recyclerView, selectedPos);
                    
                    RecyclerView.ViewHolder itemViewHolder = recyclerView.findViewHolderForAdapterPosition(selectedPos);
                    if (itemViewHolder != null) {
                        View v = itemViewHolder.itemView;
                        v.setBackgroundColor(Color.LTGRAY);
                    }
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BUTTON_B) {
                // B behaves like the back key.
                onBackPressed();
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Called for both taps and remote clicks. The position is turned into a string ID, and that ID
     * picks the target activity and its extras: GOESView and SatelliteView get "URL" and "TITLE",
     * while the region-code cases for AVSatelliteView get "SATREGION", "TITLE" and "COLOR".
     */
    @Override
    public void onItemClick(View view, int position) {

        Bundle bundle = new Bundle();
        // Stays null when the ID matches no case, and then no activity is started.
        Intent intent = null;

        int titleResID = mRecyclerAdapter.getItemResourceID(position);

        // Switching on the ID rather than the position keeps each row tied to its target even if
        // TITLES is reordered.
        switch (titleResID) {
            case R.string.conus:
                bundle.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/conus_band.php?sat=G16&band=zz&length=24");
                bundle.putInt("TITLE", R.string.conus);
                intent = new Intent(this, GOESView.class);
                break;
            case R.string.americas:
                bundle.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/fulldisk_band.php?sat=G16&band=zz&length=24");
                bundle.putInt("TITLE", R.string.americas);
                intent = new Intent(this, GOESView.class);
                break;
            case R.string.us_east:
                bundle.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G16&sector=eus&band=zz&length=24");
                bundle.putInt("TITLE", R.string.us_east);
                intent = new Intent(this, GOESView.class);
                break;
            case R.string.n_rockies:
                bundle.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G16&sector=nr&band=zz&length=24");
                bundle.putInt("TITLE", R.string.n_rockies);
                intent = new Intent(this, GOESView.class);
                break;
            case R.string.s_rockies:
                bundle.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G16&sector=sr&band=zz&length=24");
                bundle.putInt("TITLE", R.string.s_rockies);
                intent = new Intent(this, GOESView.class);
                break;
            case R.string.gulf_mexico:
                bundle.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G16&sector=gm&band=zz&length=24");
                bundle.putInt("TITLE", R.string.gulf_mexico);
                intent = new Intent(this, GOESView.class);
                break;
            case R.string.caribbean:
                bundle.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G16&sector=car&band=zz&length=24");
                bundle.putInt("TITLE", R.string.caribbean);
                intent = new Intent(this, GOESView.class);
                break;
            case R.string.trop_atlantic:
                bundle.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G16&sector=taw&band=zz&length=24");
                bundle.putInt("TITLE", R.string.trop_atlantic);
                intent = new Intent(this, GOESView.class);
                break;
            case R.string.northeastern_atlantic:
                // These three regions open SatelliteView instead of GOESView, with the same two
                // extras.
                bundle.putString("URL", "https://www.ssd.noaa.gov/eumet/neatl/");
                bundle.putInt("TITLE", R.string.northeastern_atlantic);
                intent = new Intent(this, SatelliteView.class);
                break;
            case R.string.northeastern_pacific:
                bundle.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G17&sector=ak&band=zz&length=24");
                bundle.putInt("TITLE", R.string.northeastern_pacific);
                intent = new Intent(this, GOESView.class);
                break;
            case R.string.western_pacific:
                bundle.putString("URL", "https://www.ssd.noaa.gov/jma/wpac/");
                bundle.putInt("TITLE", R.string.western_pacific);
                intent = new Intent(this, SatelliteView.class);
                break;
            case R.string.northwestern_pacific:
                bundle.putString("URL", "https://www.ssd.noaa.gov/jma/nwpac/");
                bundle.putInt("TITLE", R.string.northwestern_pacific);
                intent = new Intent(this, SatelliteView.class);
                break;
            case R.string.central_pacific:
                bundle.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G17&sector=tpw&band=zz&length=24");
                bundle.putInt("TITLE", R.string.central_pacific);
                intent = new Intent(this, GOESView.class);
                break;
            case R.string.ne_pacific:
                bundle.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G17&sector=np&band=zz&length=24");
                bundle.putInt("TITLE", R.string.ne_pacific);
                intent = new Intent(this, GOESView.class);
                break;
            case R.string.mexico:
                bundle.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G16&sector=mex&band=zz&length=24");
                bundle.putInt("TITLE", R.string.mexico);
                intent = new Intent(this, GOESView.class);
                break;
            case R.string.canada:
                bundle.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G16&sector=can&band=zz&length=24");
                bundle.putInt("TITLE", R.string.canada);
                intent = new Intent(this, GOESView.class);
                break;
            case R.string.us_west:
                bundle.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G17&sector=wus&band=zz&length=24");
                bundle.putInt("TITLE", R.string.us_west);
                intent = new Intent(this, GOESView.class);
                break;
            // The only AVSatelliteView case that passes "URL" instead of "SATREGION" and sets no
            // "COLOR". R.string.global is not listed in TITLES.
            case R.string.global:
                bundle.putString("URL", "https://www.cpc.ncep.noaa.gov/products/international/irloop/24hr/ir_global");
                bundle.putInt("TITLE", R.string.global);
                intent = new Intent(this, AVSatelliteView.class);
                break;
            case R.string.atlantic_ocean:
                // Region-code cases set "COLOR" to true. GrayscaleSatListView sends the same codes
                // for the regions both lists share, but without this flag.
                bundle.putString("SATREGION", "b1");
                bundle.putInt("TITLE", R.string.atlantic_ocean);
                bundle.putBoolean("COLOR", true);
                intent = new Intent(this, AVSatelliteView.class);
                break;
            case R.string.eu_asia:
                bundle.putString("SATREGION", "d");
                bundle.putInt("TITLE", R.string.eu_asia);
                bundle.putBoolean("COLOR", true);
                intent = new Intent(this, AVSatelliteView.class);
                break;
            case R.string.pole1:
                bundle.putString("SATREGION", "j");
                bundle.putInt("TITLE", R.string.pole1);
                bundle.putBoolean("COLOR", true);
                intent = new Intent(this, AVSatelliteView.class);
                break;
            case R.string.pole2:
                bundle.putString("SATREGION", "k");
                bundle.putInt("TITLE", R.string.pole2);
                bundle.putBoolean("COLOR", true);
                intent = new Intent(this, AVSatelliteView.class);
                break;
            case R.string.npole1:
                bundle.putString("SATREGION", "g");
                bundle.putInt("TITLE", R.string.npole1);
                bundle.putBoolean("COLOR", true);
                intent = new Intent(this, AVSatelliteView.class);
                break;
            case R.string.npole2:
                bundle.putString("SATREGION", "h");
                bundle.putInt("TITLE", R.string.npole2);
                bundle.putBoolean("COLOR", true);
                intent = new Intent(this, AVSatelliteView.class);
                break;
            case R.string.npole3:
                bundle.putString("SATREGION", "i");
                bundle.putInt("TITLE", R.string.npole3);
                bundle.putBoolean("COLOR", true);
                intent = new Intent(this, AVSatelliteView.class);
                break;
        }

        // The bundle is attached and the activity started only when some case matched.
        if (intent != null) {
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * One-shot listener. scrollToPosition attaches it, and when the list comes to rest it detaches
     * itself and paints the row at selectedPos, which may only have been bound during the scroll.
     * It reads selectedPos when the scroll ends, so after several fast presses the latest position
     * is the one painted.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                recyclerView.removeOnScrollListener(this);
                RecyclerView.ViewHolder itemViewHolder = recyclerView.findViewHolderForAdapterPosition(selectedPos);
                if (itemViewHolder != null) {
                    View v = itemViewHolder.itemView;
                    v.setBackgroundColor(Color.LTGRAY);
                }
            }
        }
    };

    private void scrollToPosition(RecyclerView recyclerView, int position) {
        // Removing before adding keeps at most one registration, because repeated key presses call
        // this while an earlier scroll may still be running.
        recyclerView.removeOnScrollListener(onScrollListener);
        recyclerView.addOnScrollListener(onScrollListener);
        recyclerView.smoothScrollToPosition(position);
    }
}
