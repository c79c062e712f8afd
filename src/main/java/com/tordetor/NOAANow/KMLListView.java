/*
 * Lists global tropics hazard outlooks for two weeks and opens each chosen one on a map. onCreate
 * feeds the fixed resource-id array to a TitleRecyclerViewAdapter, passing the two week ids as
 * headers, and registers itself as the adapter's click listener. onItemClick maps the row's
 * resource id and its week to a CPC KML URL and starts MapView with that URL, layer type 4 and the
 * row title.
 */
package com.tordetor.NOAANow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;
import java.util.HashSet;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import unnamed.InsetsListener;
import androidx.activity.EdgeToEdge;

public class KMLListView extends AppCompatActivity implements TitleRecyclerViewAdapter.ItemClickListener {
    public TitleRecyclerViewAdapter adapter;
    /**
     * Indexes 0 to 5 are week one (0 is its header) and 6 to 11 are week two (6 is its header).
     * The five outlook ids repeat, so a resource id alone cannot tell the week.
     */
    public static final int[] titleResourceIds = {
            R.string.wk1, R.string.cyclone_formation, R.string.upper_precip, R.string.lower_precip, R.string.above_temp, R.string.below_temp,
            R.string.wk2, R.string.cyclone_formation, R.string.upper_precip, R.string.lower_precip, R.string.above_temp, R.string.below_temp };

    @Override
    public final void onItemClick(View view, final int position) {
        String titleName = getString(adapter.getItemResourceID(position));
        // Only positions 7 to 11 count as week two. For example, position 2 (upper_precip) gives
        // WET_WK1 and position 8 gives WET_WK2.
        boolean isSecondWeek = position > 6;
        // Stays empty when the row's id matches none of the five outlook ids, such as a header,
        // and MapView is still started with that empty URL.
        String kmlPath = "";

        // Each branch compares the adapter's resource id for the clicked row, then picks the
        // week-one or week-two file.
        if (adapter.getItemResourceID(position) == R.string.cyclone_formation) {
            if (isSecondWeek) {
                kmlPath = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/TC_WK2.kml";
            }
            else {
                kmlPath = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/TC_WK1.kml";
            }
        }
        else if (adapter.getItemResourceID(position) == R.string.upper_precip) {
            if (isSecondWeek) {
                kmlPath = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/WET_WK2.kml";
            }
            else {
                kmlPath = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/WET_WK1.kml";
            }
        }
        else if (adapter.getItemResourceID(position) == R.string.lower_precip) {
            if (isSecondWeek) {
                kmlPath = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/DRY_WK2.kml";
            }
            else {
                kmlPath = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/DRY_WK1.kml";
            }
        }
        else if (adapter.getItemResourceID(position) == R.string.above_temp) {
            if (isSecondWeek) {
                kmlPath = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/WARM_WK2.kml";
            }
            else {
                kmlPath = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/WARM_WK1.kml";
            }
        }
        else if (adapter.getItemResourceID(position) == R.string.below_temp) {
            if (isSecondWeek) {
                kmlPath = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/COLD_WK2.kml";
            }
            else {
                kmlPath = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/COLD_WK1.kml";
            }
        }

        final Bundle extras = new Bundle();
        extras.putString("URL", kmlPath);
        extras.putInt("LAYERTYPE", 4);
        extras.putString("TITLE", titleName);
        // MapView receives the URL, layer type 4 and the title string through the intent extras.
        final Intent mapIntent = new Intent(KMLListView.this, MapView.class);
        mapIntent.putExtras(extras);
        startActivity(mapIntent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.feedslist);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), new InsetsListener((byte) 17));

        setTitle(R.string.global_tropics);

        // The two week entry ids are drawn as section headers.
        final Collection<Integer> headers = new HashSet<>(2);
        headers.add(R.string.wk1);
        headers.add(R.string.wk2);

        // Populate the list.
        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the static id array and the header set; rows whose ids are in the
        // set are headers.
        adapter = new TitleRecyclerViewAdapter(this, titleResourceIds, headers);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
    }
}
