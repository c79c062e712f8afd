/*
 * Shows a scrollable list of satellite regions and opens the imagery screen for the one tapped.
 * onCreate loads regionIds into a TitleRecyclerViewAdapter and registers this activity as its
 * click listener. onItemClick reads the tapped string resource id back from the adapter and fills
 * a Bundle for that region. It then starts one of two screens: GOESView gets URL, CDNURL and
 * TITLE, and SatelliteView gets URL, TITLE and a METEO or HIMAWARI flag. onCreate must run before
 * any tap, because only it assigns adapter.
 */
package com.tordetor.NOAANow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.activity.EdgeToEdge;

/**
 * Implements the adapter's click interface, so onCreate can pass this activity to setClickListener
 * and taps arrive in onItemClick.
 */
public class SatListView extends AppCompatActivity implements TitleRecyclerViewAdapter.ItemClickListener {
    /**
     * Null until onCreate assigns it. onItemClick calls it without a null check, so taps are only
     * valid after onCreate.
     */
    public TitleRecyclerViewAdapter adapter;
    /**
     * Array order is the on-screen order. onItemClick matches on the resource id, not the position,
     * so entries can be reordered freely. Every id listed here needs a branch in onItemClick, or
     * tapping it does nothing.
     */
    public static final int[] regionIds = new int[]{
            R.string.conus, R.string.americas, R.string.us_east, R.string.n_rockies,
            R.string.s_rockies, R.string.gulf_mexico, R.string.caribbean, R.string.n_atl,
            R.string.trop_atlantic, R.string.northeastern_atlantic,
            R.string.us_west, R.string.northeastern_pacific, R.string.canada, R.string.mexico,
            R.string.north_pacific, R.string.central_pacific, R.string.northwestern_pacific,
            R.string.western_pacific, R.string.s_pac, R.string.aus, R.string.indian_ocean
    };

    @Override
    public final void onItemClick(View view, int position) {

        // Stays null when no branch below matches the id. The check at the end then skips
        // startActivity, so an unmatched entry does nothing.
        Intent intent = null;
        Bundle extras = new Bundle();
        // The adapter holds the int[] of string resource ids passed in onCreate. A position
        // outside that array throws ArrayIndexOutOfBoundsException.
        int id = adapter.getItemResourceID(position);

        // Each GOES branch puts the same three keys: URL is the star.nesdis page, CDNURL is the
        // image directory, and TITLE is the resource id reused as the new screen's title. The "zz"
        // segments are passed unchanged.
        if (id == R.string.us_east) {
            extras.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G16&sector=eus&band=zz&length=12");
            extras.putString("CDNURL", "https://cdn.star.nesdis.noaa.gov/GOES19/ABI/SECTOR/EUS/zz/");
            extras.putInt("TITLE", R.string.us_east);
            intent = new Intent(this, GOESView.class);
        } else if (id == R.string.conus) {
            // Unlike the sector entries, this page URL fixes band=14 instead of "zz". Its CDN path
            // points at the CONUS directory rather than SECTOR.
            extras.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/conus_band.php?sat=G19&band=14&length=12");
            extras.putString("CDNURL", "https://cdn.star.nesdis.noaa.gov/GOES19/ABI/CONUS/zz/");
            extras.putInt("TITLE", R.string.conus);
            intent = new Intent(this, GOESView.class);
        } else if (id == R.string.americas) {
            // Uses the full-disk page and the FD directory of the same satellite.
            extras.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/fulldisk_band.php?sat=G19&band=14&length=12");
            extras.putString("CDNURL", "https://cdn.star.nesdis.noaa.gov/GOES19/ABI/FD/zz/");
            extras.putInt("TITLE", R.string.americas);
            intent = new Intent(this, GOESView.class);
        } else if (id == R.string.n_rockies) {
            extras.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G19&sector=nr&band=zz&length=12");
            extras.putString("CDNURL", "https://cdn.star.nesdis.noaa.gov/GOES19/ABI/SECTOR/nr/zz/");
            extras.putInt("TITLE", R.string.n_rockies);
            intent = new Intent(this, GOESView.class);
        } else if (id == R.string.s_rockies) {
            extras.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G19&sector=sr&band=zz&length=12");
            extras.putString("CDNURL", "https://cdn.star.nesdis.noaa.gov/GOES19/ABI/SECTOR/sr/zz/");
            extras.putInt("TITLE", R.string.s_rockies);
            intent = new Intent(this, GOESView.class);
        } else if (id == R.string.gulf_mexico) {
            extras.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G19&sector=ga&band=zz&length=12");
            extras.putString("CDNURL", "https://cdn.star.nesdis.noaa.gov/GOES19/ABI/SECTOR/ga/zz/");
            extras.putInt("TITLE", R.string.gulf_mexico);
            intent = new Intent(this, GOESView.class);
        } else if (id == R.string.caribbean) {
            extras.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G19&sector=car&band=zz&length=12");
            extras.putString("CDNURL", "https://cdn.star.nesdis.noaa.gov/GOES19/ABI/SECTOR/CAR/zz/");
            extras.putInt("TITLE", R.string.caribbean);
            intent = new Intent(this, GOESView.class);
        } else if (id == R.string.n_atl) {
            extras.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G19&sector=na&band=zz&length=12");
            extras.putString("CDNURL", "https://cdn.star.nesdis.noaa.gov/GOES19/ABI/SECTOR/na/zz/");
            extras.putInt("TITLE", R.string.n_atl);
            intent = new Intent(this, GOESView.class);
        } else if (id == R.string.trop_atlantic) {
            extras.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G19&sector=taw&band=zz&length=12");
            extras.putString("CDNURL", "https://cdn.star.nesdis.noaa.gov/GOES19/ABI/SECTOR/taw/zz/");
            extras.putInt("TITLE", R.string.trop_atlantic);
            intent = new Intent(this, GOESView.class);
        } else if (id == R.string.northeastern_atlantic) {
            // This is a SatelliteView entry, so there is no CDNURL. URL must end in "/" because
            // SatelliteView appends "txtfiles/" directly. With METEO false and no HIMAWARI key,
            // SatelliteView takes its last branch and reads SAT_INSTR.
            extras.putString("URL", "https://www.ospo.noaa.gov/eumet/neatl/");
            extras.putInt("TITLE", R.string.northeastern_atlantic);
            extras.putBoolean("METEO", false);
            intent = new Intent(this, SatelliteView.class);
        } else if (id == R.string.us_west) {
            // The G18 entries (here and below) pair a sat=G18 page with a GOES18 CDN path.
            extras.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G18&sector=wus&band=zz&length=12");
            extras.putString("CDNURL", "https://cdn.star.nesdis.noaa.gov/GOES18/ABI/SECTOR/wus/zz/");
            extras.putInt("TITLE", R.string.us_west);
            intent = new Intent(this, GOESView.class);
        } else if (id == R.string.northeastern_pacific) {
            extras.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G18&sector=ak&band=zz&length=12");
            extras.putString("CDNURL", "https://cdn.star.nesdis.noaa.gov/GOES18/ABI/SECTOR/ak/zz/");
            extras.putInt("TITLE", R.string.northeastern_pacific);
            intent = new Intent(this, GOESView.class);
        } else if (id == R.string.canada) {
            extras.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G19&sector=can&band=zz&length=12");
            extras.putString("CDNURL", "https://cdn.star.nesdis.noaa.gov/GOES19/ABI/SECTOR/CAN/zz/");
            extras.putInt("TITLE", R.string.canada);
            intent = new Intent(this, GOESView.class);
        } else if (id == R.string.mexico) {
            extras.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G19&sector=mex&band=zz&length=12");
            extras.putString("CDNURL", "https://cdn.star.nesdis.noaa.gov/GOES19/ABI/SECTOR/MEX/zz/");
            extras.putInt("TITLE", R.string.mexico);
            intent = new Intent(this, GOESView.class);
        } else if (id == R.string.north_pacific) {
            extras.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G18&sector=np&band=zz&length=12");
            extras.putString("CDNURL", "https://cdn.star.nesdis.noaa.gov/GOES18/ABI/SECTOR/np/zz/");
            extras.putInt("TITLE", R.string.north_pacific);
            intent = new Intent(this, GOESView.class);
        } else if (id == R.string.central_pacific) {
            extras.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G18&sector=tpw&band=zz&length=12");
            extras.putString("CDNURL", "https://cdn.star.nesdis.noaa.gov/GOES18/ABI/SECTOR/tpw/zz/");
            extras.putInt("TITLE", R.string.central_pacific);
            intent = new Intent(this, GOESView.class);
        } else if (id == R.string.northwestern_pacific) {
            extras.putString("URL", "https://www.ospo.noaa.gov/jma/nwpac/");
            extras.putInt("TITLE", R.string.northwestern_pacific);
            extras.putBoolean("METEO", false);
            intent = new Intent(this, SatelliteView.class);
        } else if (id == R.string.western_pacific) {
            extras.putString("URL", "https://www.ospo.noaa.gov/jma/wpac/");
            extras.putInt("TITLE", R.string.western_pacific);
            extras.putBoolean("METEO", false);
            intent = new Intent(this, SatelliteView.class);
        } else if (id == R.string.s_pac) {
            extras.putString("URL", "https://www.star.nesdis.noaa.gov/GOES/sector_band.php?sat=G18&sector=tsp&band=zz&length=12");
            extras.putString("CDNURL", "https://cdn.star.nesdis.noaa.gov/GOES18/ABI/SECTOR/tsp/zz/");
            extras.putInt("TITLE", R.string.s_pac);
            intent = new Intent(this, GOESView.class);
        } else if (id == R.string.aus) {
            // Only METEO and HIMAWARI are checked in SatelliteView. METEO is absent here and
            // defaults to false there, so the himawari branch runs and the instrument comes from
            // HIMAWARI_INSTR.
            extras.putString("URL", "https://www.ospo.noaa.gov/dimg/jma/fd/");
            extras.putInt("TITLE", R.string.aus);
            extras.putBoolean("HIMAWARI", true);
            intent = new Intent(this, SatelliteView.class);
        } else if (id == R.string.indian_ocean) {
            // METEO true sends SatelliteView into its first branch, which reads METEO_INSTR.
            extras.putString("URL", "https://www.ospo.noaa.gov/eumet/indiano/");
            extras.putInt("TITLE", R.string.indian_ocean);
            extras.putBoolean("METEO", true);
            intent = new Intent(this, SatelliteView.class);
        }

        // Extras are attached only once a branch has chosen the target activity. The launched
        // screen reads the same key names.
        if (intent != null) {
            intent.putExtras(extras);
            startActivity(intent);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);

        setContentView(R.layout.title_view);

        // Null when the launcher sent no extras; the title then stays at its default. When
        // present, TITLE is read as a string resource id.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            setTitle(extras.getInt("TITLE"));
        }

        getSharedPreferences("PrefsFile", MODE_PRIVATE);
        RecyclerView recyclerView = findViewById(R.id.list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // A RecyclerView lays out no rows without a layout manager. This one stacks the rows
        // vertically.
        recyclerView.setLayoutManager(layoutManager);

        // regionIds is the item list the adapter displays. onItemClick later reads ids back from
        // the adapter by position.
        adapter = new TitleRecyclerViewAdapter(this, regionIds, null);
        // Set before setAdapter, so taps reach onItemClick from the first displayed row.
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
    }

}
