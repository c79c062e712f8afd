/*
 * Shows a sectioned list of ocean products and, when a row is tapped, starts the screen for that
 * product. menuLabels fixes both the rows and their positions. onItemClick maps a row's string
 * resource and its position to a URL, an animate flag and a title, and passes them as extras to
 * the image viewer; two rows instead open the buoy map or the sea-temperature screen. The two
 * ocean names are passed to the adapter as header rows.
 */
package com.tordetor.NOAANow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

import androidx.appcompat.app.AppCompatActivity;
import androidx.activity.EdgeToEdge;

public class OceanConditionsList extends AppCompatActivity implements TitleRecyclerViewAdapter.ItemClickListener {

    /**
     * Order matters: positions 0–1 are general items, 2 is the Atlantic header, 3–7 are its
     * products, 8 is the Pacific header and 9–13 are its products. The position > 7 test in
     * onItemClick relies on this layout, so inserting a row before the Pacific block means moving
     * that threshold.
     */
    public static final int[] menuLabels =  {
        // General items, then labels for the atlantic folder
        R.string.ndbc, R.string.ocean_temp, R.string.atl_ocean,
        R.string.surface_analysis,
        R.string.state_analysis,
        R.string.ww_forecast,
        R.string.wave_period,
        R.string.five_mb,
        // Labels for pacific folder
        R.string.pac_ocean,
        R.string.surface_analysis,
        R.string.state_analysis,
        R.string.ww_forecast,
        R.string.wave_period,
        R.string.five_mb
        };

    public TitleRecyclerViewAdapter adapter;

    @Override
    public final void onItemClick(View view, final int position) {

        final boolean pacific;
        // Example: position 4 is state_analysis and not above 7, so it gives the Atlantic image;
        // position 10 has the same label but is above 7, so it gives the Pacific image. Label ids
        // alone can't tell the two apart, because each product appears in both folders.
        if(position > 7) {
            pacific = true;
        } else {
            pacific = false;
        }

        final Bundle args = new Bundle();
        final int labelId = adapter.getItemResourceID(position);
        final Intent intent;
        if(labelId == R.string.surface_analysis) {
            final String url;
            if(pacific) {
                url = "https://ocean.weather.gov/P_sfc_full_ocean_color.png";
            } else {
                url = "https://ocean.weather.gov/A_sfc_full_ocean_color.png";
            }
            args.putString("URL", url);
            args.putBoolean("ANIMATE", false);
            args.putString("TITLE", this.getString(R.string.surface_analysis));
            intent = new Intent(OceanConditionsList.this, OceanConditionsView.class);

        } else if(labelId == R.string.state_analysis) {
            final String url;
            if(pacific) {
                url = "https://ocean.weather.gov/shtml/pjba99.gif";
            } else {
                url = "https://ocean.weather.gov/shtml/pjaa99.gif";
            }
            args.putString("URL", url);
            args.putBoolean("ANIMATE", false);
            args.putString("TITLE",  this.getString(R.string.state_analysis));
            intent = new Intent(OceanConditionsList.this, OceanConditionsView.class);

        } else if(labelId == R.string.ww_forecast) {
            final String url;
            if(pacific) {
                url = "https://ocean.weather.gov/shtml/P_24hrww.gif";
            } else {
                url = "https://ocean.weather.gov/shtml/A_24hrww.gif";
            }
            args.putString("URL", url);
            // With ANIMATE true, the viewer loads its loop page and shows the date button; the two
            // analysis charts above use false.
            args.putBoolean("ANIMATE", true);
            args.putString("TITLE",  this.getString(R.string.ww_forecast));
            intent = new Intent(OceanConditionsList.this, OceanConditionsView.class);

        } else if(labelId == R.string.wave_period) {
            final String url;
            if(pacific) {
                url = "https://ocean.weather.gov/shtml/P_024hrwper_color.gif";
            } else {
                url = "https://ocean.weather.gov/shtml/A_024hrwper_color.gif";
            }
            args.putString("URL", url);
            args.putBoolean("ANIMATE", true);
            args.putString("TITLE", this.getString(R.string.wave_period));
            intent = new Intent(OceanConditionsList.this, OceanConditionsView.class);

        } else if(labelId == R.string.five_mb) {
            final String url;
            if(pacific) {
                url = "https://ocean.weather.gov/shtml/P_24hr500.gif";
            } else {
                url = "https://ocean.weather.gov/shtml/A_24hr500.gif";
            }
            args.putString("URL", url);
            args.putBoolean("ANIMATE", true);
            args.putString("TITLE", this.getString(R.string.five_mb));
            intent = new Intent(OceanConditionsList.this, OceanConditionsView.class);

        } else if(labelId == R.string.ndbc) {
            // Layer type 3 makes the map screen start the marine parser, so no URL is passed.
            args.putInt("LAYERTYPE", 3);
            intent = new Intent(OceanConditionsList.this, MapView.class);
            args.putString("TITLE", this.getString(R.string.ndbc));

        } else if(labelId == R.string.ocean_temp) {
            // This intent gets the empty args bundle; the temperature screen reads no extras.
            intent = new Intent(this, OceanTempView.class);
        } else {
            // The two header rows, and any unmatched label, land here and start nothing.
            intent = null;
        }

        if(intent != null) {
            intent.putExtras(args);
            OceanConditionsList.this.startActivity(intent);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);
        setContentView(R.layout.feedslist);
        this.setTitle(R.string.ocean_conds);

        final Bundle extras = getIntent().getExtras();
        // Without extras the list is never filled, so the screen stays empty and adapter stays
        // null.
        if(extras == null) {
            return;
        }

        // These two labels are marked as section headers for the adapter; the capacity of 2
        // matches them exactly.
        final Set<Integer> headers = new HashSet<>(2);
        headers.add(R.string.atl_ocean);
        headers.add(R.string.pac_ocean);

        final RecyclerView recyclerView = findViewById(R.id.list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new TitleRecyclerViewAdapter(this, menuLabels, headers);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
    }
}
