package com.tordetor.NOAANow;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;
import java.util.HashSet;

import androidx.appcompat.app.AppCompatActivity;
import unnamed.ItemClickListener;
import unnamed.Logger;
import unnamed.SatListAdapter;
import androidx.activity.EdgeToEdge;
import unnamed.ViewTags;

/**
 * Lists the global tropics hazard layers for two weeks and opens the chosen layer in MapView.
 */
public class KMLListView extends AppCompatActivity implements ItemClickListener {
    public SatListAdapter adapter;
    /**
     * Positions 0 to 5 form week 1 and 6 to 11 form week 2, each starting with its week entry. The
     * category ids repeat, so only the position tells the weeks apart.
     */
    public static final int[] titleResourceIds = {
            R.string.wk1, R.string.cyclone_formation, R.string.upper_precip, R.string.lower_precip, R.string.above_temp, R.string.below_temp,
            R.string.wk2, R.string.cyclone_formation, R.string.upper_precip, R.string.lower_precip, R.string.above_temp, R.string.below_temp };

    @Override
    public final void onItemClick(final int position) {
        // Assumes the adapter's items are the titleResourceIds array passed in onCreate.
        String titleName = getString(((int[])adapter.items)[position]);
        // Position 6 is the week 2 entry, so only items 7 to 11 count as second week; for example,
        // position 8 is week 2 upper precipitation.
        boolean isSecondWeek = position > 6;
        // The week rows match no branch below, so they leave kmlPath empty and MapView still
        // opens.
        String kmlPath = "";

        if (((int[])adapter.items)[position] == R.string.cyclone_formation) {
            if (isSecondWeek) {
                kmlPath = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/TC_WK2.kml";
            }
            else {
                kmlPath = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/TC_WK1.kml";
            }
        }
        else if (((int[])adapter.items)[position] == R.string.upper_precip) {
            if (isSecondWeek) {
                kmlPath = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/WET_WK2.kml";
            }
            else {
                kmlPath = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/WET_WK1.kml";
            }
        }
        else if (((int[])adapter.items)[position] == R.string.lower_precip) {
            if (isSecondWeek) {
                kmlPath = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/DRY_WK2.kml";
            }
            else {
                kmlPath = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/DRY_WK1.kml";
            }
        }
        else if (((int[])adapter.items)[position] == R.string.above_temp) {
            if (isSecondWeek) {
                kmlPath = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/WARM_WK2.kml";
            }
            else {
                kmlPath = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/WARM_WK1.kml";
            }
        }
        else if (((int[])adapter.items)[position] == R.string.below_temp) {
            if (isSecondWeek) {
                kmlPath = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/COLD_WK2.kml";
            }
            else {
                kmlPath = "https://www.cpc.ncep.noaa.gov/products/precip/CWlink/ghazards/KMZs/COLD_WK1.kml";
            }
        }

        final Bundle extras = new Bundle();
        extras.putString("URL", kmlPath);
        // The map receives the KML URL, layer type 4 and the row's title.
        extras.putInt("LAYERTYPE", 4);
        extras.putString("TITLE", titleName);
        final Intent mapIntent = new Intent(KMLListView.this, MapView.class);
        mapIntent.putExtras(extras);
        startActivity(mapIntent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.feedslist);
        ViewTags.setInsetsListener(findViewById(R.id.main), new Logger((byte) 17));

        setTitle(R.string.global_tropics);

        // The two week entry ids are handed to the adapter as its selected set.
        final Collection<Integer> selected = new HashSet<>(2);
        selected.add(R.string.wk1);
        selected.add(R.string.wk2);

        // Populate the list.
        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SatListAdapter(this, titleResourceIds, selected);
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
    }
}
