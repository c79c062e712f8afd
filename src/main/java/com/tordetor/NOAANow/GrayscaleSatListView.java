/*
 * Shows a fixed list of region names and, when one is picked, starts AVSatelliteView with a region
 * code for it. Theme choice, TV detection, remote navigation and highlighting follow the same flow
 * as ColorSatListView. onCreate fills the list through TitleRecyclerViewAdapter, dispatchKeyEvent
 * moves the static selectedPos and clicks the row it points to, and onStart plus onScrollListener
 * repaint the highlight. Unlike that class, every click starts the same activity and no "COLOR"
 * extra is sent.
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

public class GrayscaleSatListView extends Activity implements TitleRecyclerViewAdapter.ItemClickListener {

    private TitleRecyclerViewAdapter mRecyclerAdapter;
    private boolean isTV = false;
    /**
     * Static like the field in ColorSatListView but separate from it, so each list keeps its own
     * last-highlighted row for the life of the process.
     */
    private static int selectedPos = 0;

    /**
     * Eleven rows, so lastIndex in dispatchKeyEvent is 10. Every ID here has a case in
     * onItemClick.
     */
    private static final int[] TITLES = {
            R.string.americas,
            R.string.eu_asia,
            R.string.indian_ocean,
            R.string.atlantic_ocean,
            R.string.north_pacific,
            R.string.south_pacific,
            R.string.pole1,
            R.string.pole2,
            R.string.npole1,
            R.string.npole2,
            R.string.npole3,
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SharedPreferences settings = getSharedPreferences("PrefsFile",MODE_PRIVATE);
        boolean darkMode = settings.getBoolean("DARK", false);

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (uiModeManager != null) {
            // TV means either a manufacturer-and-model string match or television UI mode. If
            // UiModeManager is unavailable, isTV stays false and no theme is set, even in dark
            // mode.
            isTV = (Build.MANUFACTURER.equals("Amazon") && Build.MODEL.contains("AFT")) || uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;

            // setTheme must run before super.onCreate and setContentView to affect the inflated
            // layout.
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

        if (extras != null) {
            setTitle(extras.getInt("TITLE"));
        }

        // set up the RecyclerView
        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerAdapter = new TitleRecyclerViewAdapter(this, TITLES, null, isTV);
        mRecyclerAdapter.setClickListener(this);
        recyclerView.setAdapter(mRecyclerAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isTV) {
            RecyclerView recyclerView = findViewById(R.id.list);
            // Returns null when the row has no laid-out view, such as before the first layout or
            // when it is off screen, and then the highlight is not restored here.
            RecyclerView.ViewHolder itemViewHolder = recyclerView.findViewHolderForAdapterPosition(selectedPos);
            if (itemViewHolder != null) {
                View v = itemViewHolder.itemView;
                v.setBackgroundColor(Color.LTGRAY);
            }
        }
    }

    /**
     * Handles keys whether or not isTV is set. A key-down first clears every bound row; up, down,
     * center/A and B are then consumed, and key-ups and other keys fall through to the default
     * dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Don't do anything on a key up event
        int itemCount = mRecyclerAdapter.getItemCount();
        int lastIndex = itemCount - 1;
        RecyclerView recyclerView = findViewById(R.id.list);

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // For every visible item, set its non-selected background color
            if (recyclerView != null) {
                // Off-screen positions have no view holder and are skipped.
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
                        v.performClick();
                    }
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (recyclerView != null && selectedPos >= 0) {
                    // From 0 this goes to -1 and is clamped back to 0.
                    selectedPos--;
                    if (selectedPos < 0) {
                        selectedPos = 0;
                    }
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
                    // With eleven rows, 10 becomes 11 and is clamped back to 10.
                    selectedPos++;
                    if (selectedPos > lastIndex) {
                        selectedPos = lastIndex;
                    }
                    // Scroll first; a row that is not bound yet gets painted later by
                    // onScrollListener when the scroll goes idle.
                    scrollToPosition(recyclerView, selectedPos);

                    RecyclerView.ViewHolder itemViewHolder = recyclerView.findViewHolderForAdapterPosition(selectedPos);
                    if (itemViewHolder != null) {
                        View v = itemViewHolder.itemView;
                        v.setBackgroundColor(Color.LTGRAY);
                    }
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BUTTON_B) {
                onBackPressed();
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Every path starts AVSatelliteView. The extras are a "SATREGION" code and a "TITLE" chosen by
     * the row's string ID.
     */
    @Override
    public void onItemClick(View view, int position) {

        Bundle bundle = new Bundle();
        Intent intent;

        int titleResID = mRecyclerAdapter.getItemResourceID(position);

        switch (titleResID) {
            case R.string.americas:
                bundle.putString("SATREGION", "a");
                bundle.putInt("TITLE", R.string.americas);
                break;
            case R.string.eu_asia:
                bundle.putString("SATREGION", "d");
                bundle.putInt("TITLE", R.string.eu_asia);
                break;
            case R.string.indian_ocean:
                bundle.putString("SATREGION", "e");
                bundle.putInt("TITLE", R.string.indian_ocean);
                break;
            case R.string.atlantic_ocean:
                bundle.putString("SATREGION", "b1");
                bundle.putInt("TITLE", R.string.atlantic_ocean);
                break;
            case R.string.north_pacific:
                bundle.putString("SATREGION", "m");
                bundle.putInt("TITLE", R.string.north_pacific);
                break;
            case R.string.south_pacific:
                bundle.putString("SATREGION", "f");
                bundle.putInt("TITLE", R.string.south_pacific);
                break;
            case R.string.pole1:
                bundle.putString("SATREGION", "j");
                bundle.putInt("TITLE", R.string.pole1);
                break;
            case R.string.pole2:
                bundle.putString("SATREGION", "k");
                bundle.putInt("TITLE", R.string.pole2);
                break;
            case R.string.npole1:
                bundle.putString("SATREGION", "g");
                bundle.putInt("TITLE", R.string.npole1);
                break;
            case R.string.npole2:
                bundle.putString("SATREGION", "h");
                bundle.putInt("TITLE", R.string.npole2);
                break;
            case R.string.npole3:
                bundle.putString("SATREGION", "i");
                bundle.putInt("TITLE", R.string.npole3);
                break;
            // An ID with no case leaves the bundle empty, and AVSatelliteView is still started
            // with it.
            default:
            break;
        }

        intent = new Intent(this, AVSatelliteView.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Detaches itself once scrolling stops and paints the row at selectedPos as it stands at that
     * moment.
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
        // Remove-then-add keeps a single registration across repeated key presses.
        recyclerView.removeOnScrollListener(onScrollListener);
        recyclerView.addOnScrollListener(onScrollListener);
        recyclerView.smoothScrollToPosition(position);
    }
}
