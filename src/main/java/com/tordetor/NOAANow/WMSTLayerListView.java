/*
 * Activity that lists layers from a parser fragment in a searchable list and opens the tapped
 * layer in MapView. onCreate reuses a fragment found by tag or, if there is none, shows a loading
 * page and adds a new one, which reports back through onTaskCompleted. Both paths bind the
 * fragment's layerList to an adapter. Typing in the action-bar SearchView, or text returned by
 * SearchDialog, filters that adapter by title, and an empty query restores the full list.
 */
package com.tordetor.NOAANow;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.SearchView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class WMSTLayerListView extends Activity implements FeedRecyclerViewAdapter.ItemClickListener, NASAParserFragment.ParserCallback, SearchView.OnQueryTextListener {
    private FeedRecyclerViewAdapter<LayerData> mRecyclerAdapter;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    private WebView loading;
    private NASAParserFragment nasaParserFragment;
    /**
     * Lets onCreate find a fragment already in this activity's fragment manager, such as after
     * recreation, instead of adding a second one.
     */
    private static final String WMST_TASK_FRAGMENT = "wmst_task_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedslist);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Set title
            String title = bundle.getString("TITLE");
            if (title != null) { setTitle(title); }
        } else { return; }

        SharedPreferences settings = getSharedPreferences("PrefsFile", MODE_PRIVATE);
        boolean darkModeEnabled = settings.getBoolean("DARK", false);

        String filePath;
        loading = findViewById(R.id.webview);

        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        FragmentManager fm = getFragmentManager();

        // Three cases: with no fragment, show the loading page and start one; a fragment with
        // layers binds them at once; a fragment with an empty list hides the list.
        nasaParserFragment = (NASAParserFragment) fm.findFragmentByTag(WMST_TASK_FRAGMENT);
        if (nasaParserFragment == null) {
            // The loading page is skipped once the activity is destroyed, though the fragment is
            // still added.
            if (!isDestroyed()) {
                loading.setVisibility(View.VISIBLE);
                if (darkModeEnabled) {
                    filePath = "file:///android_asset/loading_dark.html";
                } else {
                    filePath = "file:///android_asset/loading.html";
                }

                loading.loadUrl(filePath);
            }

            nasaParserFragment = NASAParserFragment.newInstance();
            // commit schedules the add instead of doing it now; the layers arrive later through
            // onTaskCompleted.
            fm.beginTransaction().add(nasaParserFragment, WMST_TASK_FRAGMENT).commit();
        } else if (!nasaParserFragment.layerList.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            mRecyclerAdapter = new FeedRecyclerViewAdapter<>(this, nasaParserFragment.layerList);
            mRecyclerAdapter.setClickListener(this);
            recyclerView.setAdapter(mRecyclerAdapter);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onQueryTextChange(String query) {
        if ((query != null) && (!query.isEmpty())) {
            if (mRecyclerAdapter != null) {
                filterContent(query);

                // Returns true only when a filter ran. An empty query resets the filter and
                // returns false, and so does a query that arrives before the adapter exists.
                return true;
            }
        } else if (mRecyclerAdapter != null) {
            // An empty query, from clearing the text or from onItemClick, shows the whole list.
            mRecyclerAdapter.resetFilter();
        }

        return false;
    }

    /**
     * Submit is not handled here, because filtering already happened on each text change; false
     * lets the SearchView run its default action.
     */
    @Override
    public boolean onQueryTextSubmit(String query) { return false; }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search, menu);
        // The menusearch entry is dropped from the inflated menu, and the search action view below
        // does the filtering instead.
        menu.removeItem(R.id.menusearch);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // With no SearchManager, searchView stays null and onItemClick skips collapsing it.
        if (searchManager != null) {
            searchMenuItem = menu.findItem(R.id.search);
            searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
            // Always shown as an icon that expands into the search field when tapped.
            searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menusearch) {
            Intent intent = new Intent(this, SearchDialog.class);
            startActivityForResult(intent, 100);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            // Filters by the SEARCHTEXT extra from a successful result; a missing adapter or empty
            // text leaves the list unchanged.
            if ((intent != null) && (mRecyclerAdapter != null)) {
                String filterString = intent.getStringExtra("SEARCHTEXT");
                if ((filterString != null) && (!filterString.isEmpty())) { filterContent(filterString); }
            }
        }
    }

    @Override
    public void onTaskCompleted() {
        // The parser calls back on the UI thread, where runOnUiThread runs the view work at once.
        runOnUiThread(() -> {
            if (loading != null) {
                loading.setVisibility(View.GONE);
            }

            // A fresh adapter over the fragment's whole layerList replaces any earlier one and
            // drops any filter it had.
            RecyclerView recyclerView = findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));

            if (!nasaParserFragment.layerList.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                mRecyclerAdapter = new FeedRecyclerViewAdapter<>(this, nasaParserFragment.layerList);
                mRecyclerAdapter.setClickListener(WMSTLayerListView.this);
                recyclerView.setAdapter(mRecyclerAdapter);
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // position comes from the adapter, whose list may be filtered, so the entry is read from
        // the adapter rather than from the fragment's list.
        LayerData selectedEntry = mRecyclerAdapter.getItem(position);
        if (selectedEntry != null) {
            Bundle bundle = new Bundle();
            // MapView receives the layer's fields as extras under these keys.
            bundle.putInt("LAYERTYPE", 1);
            bundle.putString("TITLE", selectedEntry.title);
            bundle.putString("URL", selectedEntry.url);
            bundle.putString("EXT", selectedEntry.ext);
            bundle.putInt("MAXZOOM", selectedEntry.maxZoom);
            bundle.putString("STARTDATE", selectedEntry.startDate);
            bundle.putString("ENDDATE", selectedEntry.endDate);
            bundle.putChar("INTERVAL", selectedEntry.dateInterval);
            bundle.putString("LEGEND", selectedEntry.legendURL);
            bundle.putString("ATTR", selectedEntry.layerAttribution);

            Intent intent = new Intent(this, MapView.class);
            intent.putExtras(bundle);

            // Collapse the search view
            if ((searchView != null) && (searchView.isShown())) {
                searchMenuItem.collapseActionView();
                // Clearing the query fires onQueryTextChange with empty text, which resets the
                // filter before the map opens.
                searchView.setQuery("", false);
            }

            startActivity(intent);
        }
    }

    /**
     * Each call rescans the fragment's full list, so a narrower query never starts from an earlier
     * result.
     */
    private void filterContent(String filterString) {
        // The adapter's list is restored first; the fragment's list stays whole.
        mRecyclerAdapter.resetFilter();
        ArrayList<LayerData> filteredList = new ArrayList<>();
        for (LayerData layerData : nasaParserFragment.layerList) {
            // Case-insensitive substring test on the title: "SEA" matches both "Sea Ice" and
            // "Overseas".
            if (layerData.title.toLowerCase().contains(filterString.toLowerCase())) {
                filteredList.add(layerData);
            }
        }

        mRecyclerAdapter.filterList(filteredList);
    }

}
