/*
 * Shows one feed as a scrolling list, picking the source from the integer "VIEW" extra: 7 uses
 * ImageParserFragment, 5 uses NASAParserFragment and any other value uses FeedParserFragment with
 * the "URL" extra. Each source is a headless fragment added by tag, which downloads into its own
 * itemList and then calls onTaskCompleted, where the activity builds a FeedRecyclerViewAdapter
 * over that list. When the activity is recreated, onCreate finds the existing fragment by its tag
 * and builds the adapter from the data it already holds. Tapping a row starts a detail activity
 * chosen by the same view number, and in view 5 a search box filters rows by title.
 */
package com.tordetor.NOAANow;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class FeedView extends AppCompatActivity
                        implements FeedRecyclerViewAdapter.ItemClickListener,
                        FeedParserFragment.ParserCallback,
                        ImageParserFragment.ParserCallback,
                        NASAParserFragment.ParserCallback,
                        SearchView.OnQueryTextListener {
  /**
   * Tags let onCreate find a fragment added before a recreation instead of adding a second one and
   * downloading again.
   */
  private static final String TAG_TASK_FRAGMENT = "task_fragment";
  private static final String IMAGE_TASK_FRAGMENT = "image_fragment";
  private static final String NASA_TASK_FRAGMENT = "nasa_fragment";

  private FeedParserFragment parserFragment;
  private ImageParserFragment imageParserFragment;
  private NASAParserFragment nasaParserFragment;
  /**
   * Feed number from the "VIEW" extra; it picks the title, the source fragment, the click target
   * and whether a search menu appears. It stays 0 when no extras arrive.
   */
  private int nView = 0;
  private WebView loading;
  private FeedRecyclerViewAdapter mRecyclerAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EdgeToEdge.enable(this);
    this.setContentView(R.layout.feedslist);
    final Bundle extras = this.getIntent().getExtras();
    // Without extras nothing below runs: no title, no loading page and no fragment, so the list
    // stays empty.
    if (extras != null) {
      this.nView = extras.getInt("VIEW");
      switch (this.nView) {
        case 2:
          this.setTitle(R.string.atlantic);
          break;
        case 3:
          this.setTitle(R.string.ep_cyclone_basin);
          break;
        case 4:
          this.setTitle(R.string.cp_cyclone_basin);
          break;
        case 5:
          this.setTitle(R.string.nasa_imagery);
          break;
        case 6:
          this.setTitle(R.string.severe);
          break;
        case 7:
          this.setTitle(R.string.evl);
          break;
        case 8:
          this.setTitle(R.string.atlantic_es);
          break;
        default:
          break;
      }
      // A WebView plays a local loading page while the first download runs; onTaskCompleted hides
      // it.
      this.loading = this.findViewById(R.id.webview);
      this.loading.setBackgroundColor(Color.TRANSPARENT);
      this.loading.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      final RecyclerView recyclerView = this.findViewById(R.id.list);
      recyclerView.setLayoutManager(new LinearLayoutManager(this));
      final FragmentManager fm = this.getFragmentManager();
      if (this.nView == 7) {
        // A non-null result means the fragment outlived the last activity instance, so its list
        // can be shown at once without a new request.
        this.imageParserFragment = (ImageParserFragment) fm.findFragmentByTag(IMAGE_TASK_FRAGMENT);
        if (this.imageParserFragment == null) {
          // First time, create it and execute it
          if (!this.isDestroyed()) {
            this.loading.setVisibility(View.VISIBLE);
            this.loading.loadUrl("file:///android_asset/loading.html");
          }
          this.imageParserFragment = ImageParserFragment.newInstance();
          // Adding the fragment starts its download; results come back later through
          // onTaskCompleted.
          fm.beginTransaction().add(this.imageParserFragment, IMAGE_TASK_FRAGMENT).commit();
        } else {
          // An empty list here means the download is still running or returned nothing, so the
          // list is hidden until onTaskCompleted shows it.
          if (!this.imageParserFragment.itemList.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            this.mRecyclerAdapter = new FeedRecyclerViewAdapter(this, this.imageParserFragment.itemList);
            this.mRecyclerAdapter.setClickListener(this);
            recyclerView.setAdapter(this.mRecyclerAdapter);
          } else
            // no recycler view
            recyclerView.setVisibility(View.GONE);
        }
      } else if (this.nView == 5) {
        this.nasaParserFragment = (NASAParserFragment) fm.findFragmentByTag(NASA_TASK_FRAGMENT);
        if (this.nasaParserFragment == null) {
          // First time, create it and execute it
          if (!this.isDestroyed()) {
            this.loading.setVisibility(View.VISIBLE);
            this.loading.loadUrl("file:///android_asset/loading.html");
          }
          this.nasaParserFragment = NASAParserFragment.newInstance();
          FragmentTransaction transaction = fm.beginTransaction();
          transaction.add(this.nasaParserFragment, NASA_TASK_FRAGMENT).commit();
        } else {
          // Fragment retained, so reuse its data
          if (!this.nasaParserFragment.itemList.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            this.mRecyclerAdapter = new FeedRecyclerViewAdapter(this, this.nasaParserFragment.itemList);
            this.mRecyclerAdapter.setClickListener(this);
            recyclerView.setAdapter(this.mRecyclerAdapter);
          } else
            // no recycler view
            recyclerView.setVisibility(View.GONE);
        }
      } else {
        this.parserFragment = (FeedParserFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (this.parserFragment == null) {
          // First time, create it and execute it
          this.parserFragment = FeedParserFragment.newInstance(this.nView, extras.getString("URL"));
          fm.beginTransaction().add(this.parserFragment, TAG_TASK_FRAGMENT).commit();
        } else {
          // Fragment retained, so reuse its data
          if (!this.parserFragment.itemList.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            this.mRecyclerAdapter = new FeedRecyclerViewAdapter(this, this.parserFragment.itemList);
            this.mRecyclerAdapter.setClickListener(this);
            recyclerView.setAdapter(this.mRecyclerAdapter);
          } else
            // no recycler view
            recyclerView.setVisibility(View.GONE);
          // On recreation the loading page is hidden only when the fragment reports it has
          // finished.
          if (this.parserFragment.loadedData)
            this.loading.setVisibility(View.GONE);
        }
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    // Returning false for every other view leaves the activity with no options menu.
    if (this.nView == 5){
      // Only search for NASA images
      this.getMenuInflater().inflate(R.menu.search, menu);
      // Retrieve the SearchView and plug it into SearchManager

      final SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
      if (searchManager != null) {
        MenuItem searchItem = menu.findItem(R.id.search);

        SearchView searchView = (SearchView) searchItem.getActionView();
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
          @Override
          public boolean onMenuItemActionCollapse(MenuItem item) {
            // Collapsing the search box brings the full list back, as clearing the query does.
            resetFilterAndShowOriginalList();
            return true;
          }

          @Override
          public boolean onMenuItemActionExpand(MenuItem item) {
            return true;
          }
        });
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        // Every keystroke in the box reaches onQueryTextChange, so the list narrows as the user
        // types.
        searchView.setOnQueryTextListener(this);

        //Show if there is room and collapse the action view
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
      }
      return true;
    }
    return false;
  }

  /**
   * Clears any title filter so the adapter shows its full list again; it does nothing before the
   * first adapter exists.
   */
  private void resetFilterAndShowOriginalList() {
    if (this.mRecyclerAdapter != null)
      this.mRecyclerAdapter.resetFilter();
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // Returning false lets SearchView do its default submit handling; filtering has already
    // happened as the text was typed.
    return false;
  }

  @Override
  public boolean onQueryTextChange(String query) {
    // An empty query shows the whole list again.
    if (query != null && !query.isEmpty() && this.mRecyclerAdapter != null) {
      this.filterContent(query);
      // Returning true reports the change as handled; typing "ida", for example, narrows the rows
      // to titles containing "ida" in any case.
      return true;
    }
    this.resetFilterAndShowOriginalList();
    return false;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // "Search titles" asks SearchDialog, whose text comes back to onActivityResult.
    if (item.getItemId() == R.id.menusearch) {
      // onActivityResult does not compare the request code, so any OK result carrying "SEARCHTEXT"
      // filters the list.
      startActivityForResult(new Intent(this, SearchDialog.class), 100);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // The adapter must exist, that is a list was loaded, before a filter can apply; a cancelled
    // dialog or empty text leaves the list as it is.
    if (resultCode == RESULT_OK && data != null && this.mRecyclerAdapter != null) {
      String query = data.getStringExtra("SEARCHTEXT");
      if (query != null && !query.isEmpty())
        this.filterContent(query);
    }
  }

  /**
   * The parser fragments call this on the main thread, where runOnUiThread runs the UI work at
   * once. It is skipped if the activity is already going away. The adapter is rebuilt from the
   * fragment's current list on every call.
   */
  @Override
  public void onTaskCompleted() {
    this.runOnUiThread(() -> {
      if (!isDestroyed() && !isFinishing()) {
        if (this.loading != null)
          this.loading.setVisibility(View.GONE);
        final RecyclerView recyclerView = this.findViewById(R.id.list);
        if (recyclerView != null) {
          // A fresh layout manager is set on each call before the new adapter is attached.
          recyclerView.setLayoutManager(new LinearLayoutManager(FeedView.this));
          final View empty = this.findViewById(R.id.empty_view);
          // The branch matches the one onCreate used, so the list read here belongs to the
          // fragment that ran the download; an empty list shows the empty view instead of a blank
          // RecyclerView.
          if (this.nView == 7) {
            if (this.imageParserFragment != null) {
              if (!this.imageParserFragment.itemList.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                this.mRecyclerAdapter = new FeedRecyclerViewAdapter(FeedView.this, this.imageParserFragment.itemList);
                this.mRecyclerAdapter.setClickListener(FeedView.this);
                recyclerView.setAdapter(this.mRecyclerAdapter);
              } else {
                recyclerView.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
              }
            }
          } else if (this.nView == 5) {
            if (this.nasaParserFragment != null) {
              if (!this.nasaParserFragment.itemList.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                this.mRecyclerAdapter = new FeedRecyclerViewAdapter(FeedView.this, this.nasaParserFragment.itemList);
                this.mRecyclerAdapter.setClickListener(FeedView.this);
                recyclerView.setAdapter(this.mRecyclerAdapter);
              } else {
                recyclerView.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
              }
            }
          } else {
            if (this.parserFragment != null) {
              if (!this.parserFragment.itemList.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                this.mRecyclerAdapter = new FeedRecyclerViewAdapter(FeedView.this, this.parserFragment.itemList);
                this.mRecyclerAdapter.setClickListener(FeedView.this);
                recyclerView.setAdapter(this.mRecyclerAdapter);
              } else {
                recyclerView.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
              }
            }
          }
        }
      }
    });
  }

  @Override
  public void onItemClick(final View view, final int position) {
    // intent stays null for views not listed below, such as 0 or 1, so a tap there opens nothing.
    Intent intent = null;
    final Bundle args = new Bundle();
    FeedItem item = this.mRecyclerAdapter.getItem(position);
    switch (this.nView) {
      case 7:
        intent = new Intent(this, ImageView.class);
        args.putString("URL", item.link);
        args.putString("TITLE", item.title);
        break;
      case 5:
        intent = new Intent(this, MapView.class);
        args.putString("URL", item.link);
        args.putString("TITLE", item.title);
        args.putInt("LAYERTYPE", 8);
        break;
      case 6:
        intent = new Intent(this, SevereView.class);
        args.putString("URL", item.link);
        args.putString("SUMMARY", item.summary);
        break;
      case 2:
      case 3:
      case 4:
      case 8:
        // The four cyclone views share one screen and pass their own number, so a tap in view 3
        // sends CYCLONEBASIN 3.
        intent = new Intent(this, CycloneView.class);
        args.putString("URL", item.link);
        args.putString("SUMMARY", item.summary);
        args.putBoolean("SUMMARYLINK", item.summaryLink);
        args.putInt("CYCLONEBASIN", this.nView);
        break;
      default:
        break;
    }
    if (intent != null) {
      intent.putExtras(args);
      this.startActivity(intent);
    }
  }

  /**
   * Matches are taken from the NASA fragment's list by case-insensitive substring on the title, so
   * this relies on nasaParserFragment, which onCreate sets only in view 5.
   */
  private void filterContent(final String query) {
    // The adapter's list is restored first; the fragment's list stays whole.
    this.mRecyclerAdapter.resetFilter();
    final ArrayList<FeedItem> matches = new ArrayList<>();
    for (FeedItem item : this.nasaParserFragment.itemList) {
      // Both sides are lowercased, so the query "fire" matches the title "Wildfire Smoke".
      if (item.title.toLowerCase().contains(query.toLowerCase())) {
        matches.add(item);
      }
    }
    // When nothing matches, the whole list shows rather than none.
    if (!matches.isEmpty())
      this.mRecyclerAdapter.filterList(matches);
  }
}
