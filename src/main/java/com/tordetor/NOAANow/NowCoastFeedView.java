/*
 * Lists the layers parsed from a feed URL and opens a chosen one in NRLView. Parsing is done by a
 * KMLParserFragment added under a fixed tag. When the activity is recreated and that fragment is
 * found again, its existing layer list is shown at once instead of starting a new parse. When
 * parsing finishes, onTaskCompleted hides the loading view and fills the list, or hides the list
 * if no layers were found.
 */
package com.tordetor.NOAANow;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class NowCoastFeedView extends Activity
        implements FeedRecyclerViewAdapter.ItemClickListener, KMLParserFragment.ParserCallback {
    /**
     * Tag under which the parser fragment is found again after the activity is recreated.
     */
    private static final String KML_TASK_FRAGMENT = "kml_task_fragment";
    private KMLParserFragment kmlParserFragment;


    private WebView loading;
    private FeedRecyclerViewAdapter<LayerData> mRecyclerAdapter;

    @Override
    public void onTaskCompleted() {
        // Posted to the UI thread so the callback can arrive from any thread.
        runOnUiThread(() -> {

            if (loading != null)
                loading.setVisibility(View.GONE);

            RecyclerView recyclerView = findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));

            if (!kmlParserFragment.layerList.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                mRecyclerAdapter = new FeedRecyclerViewAdapter<>(this, kmlParserFragment.layerList);
                mRecyclerAdapter.setClickListener(this);
                recyclerView.setAdapter(mRecyclerAdapter);
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // Each layer's title and URL become the TITLE and URL extras that NRLView reads; LAYERTYPE
        // is set to 4.
        LayerData layer = mRecyclerAdapter.getItem(position);

        // Open intent
        if (layer != null) {
            Bundle bundle = new Bundle();
            bundle.putString("TITLE", layer.title);
            bundle.putInt("LAYERTYPE", 4);
            bundle.putString("URL", layer.url);
            Intent intent = new Intent(NowCoastFeedView.this, NRLView.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedslist);
        Bundle extras = getIntent().getExtras();
        // Without extras no parse is started and the list stays as laid out.
        if (extras == null)
            return;


        String urlString = extras.getString("URL");
        String title = extras.getString("TITLE");
        if (title != null)
            setTitle(title);

        loading = findViewById(R.id.webview);
        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        FragmentManager fm = getFragmentManager();
        kmlParserFragment = (KMLParserFragment) fm.findFragmentByTag(KML_TASK_FRAGMENT);

        if (kmlParserFragment == null) {
            // On first creation the fragment is given the feed URL and reports back through
            // onTaskCompleted.
            kmlParserFragment = KMLParserFragment.newInstance(urlString);
            fm.beginTransaction().add(kmlParserFragment, KML_TASK_FRAGMENT).commit();
        } else {
            if (!kmlParserFragment.layerList.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                mRecyclerAdapter = new FeedRecyclerViewAdapter<>(this, kmlParserFragment.layerList);
                mRecyclerAdapter.setClickListener(this);
                recyclerView.setAdapter(mRecyclerAdapter);
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        }
    }
}
