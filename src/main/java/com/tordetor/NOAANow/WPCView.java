/*
 * Activity that lists forecast chart titles, trimmed by season, and opens the tapped one in
 * MapView. Each title's string resource id maps to the address of a remote KML or KMZ file. That
 * address is sent along with flags for animation, storm names and title.
 */
package com.tordetor.NOAANow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;

public class WPCView extends Activity implements TitleRecyclerViewAdapter.ItemClickListener {
    private TitleRecyclerViewAdapter mRecyclerAdapter;
    /**
     * WINTER_TITLES is REG_TITLES followed by four_snowfall, eight_snowfall, twelve_snowfall and
     * freeezing_rain; array order is list order.
     */
    private static final int WINTER_TITLES[] = { R.string.fivedays_qpf, R.string.animated_daily, R.string.sig_weather, R.string.day_qpf, R.string.four_snowfall, R.string.eight_snowfall, R.string.twelve_snowfall, R.string.freeezing_rain };
    private static final int REG_TITLES[] = { R.string.fivedays_qpf, R.string.animated_daily, R.string.sig_weather, R.string.day_qpf };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_view);

        // Winter titles are left out from May through September
        GregorianCalendar calendar = new GregorianCalendar();
        // Calendar.MONTH is zero-based: 4 is May and 8 is September, so in October (9) all eight
        // winter titles show.
        int month = calendar.get(Calendar.MONTH);
        int titleArray[];
        if ((month <= 8) && (month >= 4)) {
            titleArray = REG_TITLES;
        } else {
            titleArray = WINTER_TITLES;
        }

        // Ids handed to the adapter as disabled; the set holds only animated_daily.
        HashSet<Integer> disabledTitles = new HashSet<>(1);
        disabledTitles.add(R.string.animated_daily);

        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerAdapter = new TitleRecyclerViewAdapter(this, titleArray, disabledTitles);
        mRecyclerAdapter.setClickListener(this);
        recyclerView.setAdapter(mRecyclerAdapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        String layerUrl = null;

        // Defaults are animated, no storm name and no title. fivedays_qpf and any unmatched id
        // turn animation off, and only excess_rainfall turns the other two on.
        boolean isAnimated = true;
        boolean showsStormName = false;
        boolean setsTitle = false;
        // The adapter maps the tapped position back to its string resource id, which the chain
        // below compares.
        int selectedOption = mRecyclerAdapter.getItemResourceID(position);
        // A fixed mapping between R.string ids and urls is used
        if (selectedOption == R.string.fivedays_qpf) {
            isAnimated = false;
            layerUrl = "https://www.wpc.ncep.noaa.gov/kml/qpf/QPF120hr_Day1-5_latest.kml";
        } else if (selectedOption == R.string.sig_weather) {
            layerUrl = "https://www.wpc.ncep.noaa.gov/kml/noaa_chart/WPC_Day1_SigWx_latest.kml";
        } else if (selectedOption == R.string.day_qpf) {
            layerUrl = "https://www.wpc.ncep.noaa.gov/kml/qpf/QPF24hr_Day1_latest.kml";
        } else if (selectedOption == R.string.excess_rainfall) {
            layerUrl = "https://www.wpc.ncep.noaa.gov/kml/ero/Day_1_Excessive_Rainfall_Outlook.kmz";
            showsStormName = true;
            setsTitle = true;
        } else if (selectedOption == R.string.four_snowfall) {
            layerUrl = "https://www.wpc.ncep.noaa.gov/kml/winwx/Day1_psnow_gt_04inches.kml";
        } else if (selectedOption == R.string.eight_snowfall) {
            layerUrl = "https://www.wpc.ncep.noaa.gov/kml/winwx/Day1_psnow_gt_08inches.kml";
        } else if (selectedOption == R.string.twelve_snowfall) {
            layerUrl = "https://www.wpc.ncep.noaa.gov/kml/winwx/Day1_psnow_gt_12inches.kml";
        } else if (selectedOption == R.string.freeezing_rain) {
            layerUrl = "https://www.wpc.ncep.noaa.gov/kml/winwx/Day1_picez_gt_.25inch.kml";
        } else {
            isAnimated = false;
        }

        Intent intent = new Intent(this, MapView.class);
        Bundle bundle = new Bundle();
        // Every tap sends LAYERTYPE, URL, STORMNAME and ANIMATE; TITLE is added only when
        // setsTitle holds.
        bundle.putInt("LAYERTYPE", 4);
        bundle.putString("URL", layerUrl);
        bundle.putBoolean("STORMNAME", showsStormName);
        bundle.putBoolean("ANIMATE", isAnimated);

        if (setsTitle) {
            // getString resolves the id to its localized text.
            bundle.putString("TITLE", getString(selectedOption));
        }

        intent.putExtras(bundle);

        startActivity(intent);
    }

}
