package com.tordetor.NOAANow;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Lists CustomMenuItem titles and reports clicks by adapter position.
 */
public class CustomTitleRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<CustomMenuItem> mItems;
    private final Context mCtx;
    private final boolean isTV;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    CustomTitleRecyclerViewAdapter(Context ctx, ArrayList<CustomMenuItem> items, boolean tv) {
        // The list is stored without copying, so the caller's later changes show up only after the
        // adapter is notified.
        this.mItems = items;
        this.mCtx = ctx;
        this.isTV = tv;
    }

    // convenience method for getting data at click position
    CustomMenuItem getCustomMenuItem(int position) {
        // An out-of-range position throws, just as ArrayList.get does.
        return mItems.get(position);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(mCtx).inflate(R.layout.title_list_item, parent, false);
        return new RowViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RowViewHolder viewHolder = (RowViewHolder) holder;

        String title;

        CustomMenuItem item = mItems.get(position);
        title = item.title;


        viewHolder.titleTextView.setText(title);

        // position is captured when the row is bound. If items move without a rebind, the click
        // reports the old position.
        viewHolder.mView.setOnClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.onItemClick(viewHolder.mView, position);
            }
        });

    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // On a TV, the first row is highlighted when it comes on screen, giving an initial
        // selection. Other rows are left as they are.
        if(isTV && holder instanceof RowViewHolder) {
            RowViewHolder viewHolder = (RowViewHolder) holder;
            int position = viewHolder.getAbsoluteAdapterPosition();
            if (position == 0) {
                viewHolder.mView.setBackgroundColor(Color.LTGRAY);
            }
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mItems.size();
    }

    // stores and recycles views as they are scrolled off screen
    private static class RowViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        TextView titleTextView;

        RowViewHolder(View view) {
            super(view);
            mView = view;
            titleTextView = view.findViewById(R.id.title);
        }

        @NonNull
        @Override
        public String toString() {
            return super.toString() + " '" + titleTextView.getText() + "'";
        }
    }

    // allows clicks events to be caught
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
