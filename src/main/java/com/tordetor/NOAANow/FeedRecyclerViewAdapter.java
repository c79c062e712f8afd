package com.tordetor.NOAANow;

import static org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for the RSS/Atom list, and over LayerData for the older layer lists.
 */

public class FeedRecyclerViewAdapter<T extends FeedItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A copy of the caller's list; filterList and resetFilter change it, never the caller's list.
     */
    private final List<T> mFeedData;
    private final Context mCtx;
    private ItemClickListener mClickListener;
    /**
     * Copy taken once at construction; resetFilter restores from it.
     */
    private final List<T> mFeedDataOriginal;

    // Provide a reference to the views for each data item
    private static class RowViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        final TextView titleTextView;
        final TextView subtitleTextView;

        RowViewHolder(View view) {
            super(view);
            mView = view;
            titleTextView = view.findViewById(R.id.title);
            subtitleTextView = view.findViewById(R.id.subtitle);
        }

        @Override
        @NonNull
        public String toString() {
            return super.toString() + " '" + titleTextView.getText() + "'";
        }
    }

    // Constructor provide the fill-in data source
    FeedRecyclerViewAdapter(Context context, List<T> data) {
        mFeedData = new ArrayList<>(data);
        mFeedDataOriginal = new ArrayList<>(data);
        mCtx = context;
    }

    // Set click listener
    void setClickListener(ItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    // Create new views as needed by layout manager
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(mCtx)
                .inflate(R.layout.feeditem, parent, false);
        return new RowViewHolder(v);
    }

    // Replace contents of the view (invoked by layout manager)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 final int pos) {

        // Uses the device's default locale: medium date, short time.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        FeedItem currentItem = mFeedData.get(pos);
        final RowViewHolder viewHolder = (RowViewHolder) holder;

        // When the item is null, the recycled row keeps whatever text it showed before.
        if (currentItem != null) {

            viewHolder.titleTextView.setText(unescapeHtml4(currentItem.title));

            if (currentItem.date != null) {
                // Set one line for the date
                viewHolder.subtitleTextView.setLines(1);
                viewHolder.subtitleTextView.setText(df.format(
                        currentItem.date));
            } else if (currentItem.summary != null) {
                // Set two lines for summary for post
                viewHolder.subtitleTextView.setLines(2);
                viewHolder.subtitleTextView.setText(unescapeHtml4(
                        currentItem.summary.replaceAll("\\<[^>]*>", "")));
            } else {
                viewHolder.subtitleTextView.setText("");
            }
        }

        // Respond when user taps the view
        viewHolder.mView.setOnClickListener(view -> {
            if (mClickListener != null) {
                // Reports the position from bind time.
                mClickListener.onItemClick(viewHolder.mView, pos);
            }
        });
    }

    // Total number of items
    @Override
    public int getItemCount() {
        return mFeedData.size();
    }

    // Convenience method for retrieving data at click position
    T getItem(int position) {
        return mFeedData.get(position);
    }

    // Callback to respond to row taps
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * filteredList must not be the adapter's own list: clear() would empty it before addAll copies
     * anything.
     */
    public void filterList(ArrayList<T> filteredList) {
        mFeedData.clear();
        mFeedData.addAll(filteredList);
        notifyDataSetChanged();
    }

    public void resetFilter() {
        // Skips the refresh when the lists already hold the same number of items and every
        // original is present, as judged by FeedItem.equals.
        if (mFeedData.size() == mFeedDataOriginal.size() &&
                mFeedData.containsAll(mFeedDataOriginal)) {
            return;
        }
        mFeedData.clear();
        mFeedData.addAll(mFeedDataOriginal);
        notifyDataSetChanged();
    }
}
