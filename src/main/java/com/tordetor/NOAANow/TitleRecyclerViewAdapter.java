package com.tordetor.NOAANow;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

/**
 * Each int is a string resource ID shown with setText(int). IDs found in mHeaders are drawn as
 * header rows and all others as title rows.
 */
public class TitleRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private static final int HEADER_ROW = 0;
		private static final int TITLE_ROW = 1;
		private final int[] mIntData;
		private final Collection<Integer> mHeaders;
		private ItemClickListener mClickListener;
		private final Context mCtx;
		private boolean isTV;

		// data is passed into the constructor
		TitleRecyclerViewAdapter(Context context, int[] dataIn, Collection<Integer> headers) {
			mIntData = dataIn;
			mHeaders = headers;
			mCtx = context;
		}

		TitleRecyclerViewAdapter(Context context, int[] dataIn, Collection<Integer> headers, boolean tv) {
			this(context, dataIn, headers);
			isTV = tv;
		}

		// sets the listener that receives click events
		void setClickListener(ItemClickListener itemClickListener) {
			mClickListener = itemClickListener;
		}

		// inflates the row layout from XML when needed
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == HEADER_ROW)
				return new HeaderViewHolder(LayoutInflater.from(mCtx).inflate(R.layout.title_header_item, parent, false));
			else
				return new TitleViewHolder(LayoutInflater.from(mCtx).inflate(R.layout.title_list_item, parent, false));
		}

		// 0 if header, or 1 if not header
		@Override
		public int getItemViewType(int position) {
			// With a null header set, every row is a title row.
			if (mHeaders!= null && mHeaders.contains(mIntData[position])) return HEADER_ROW;
			return TITLE_ROW;
		}

		// binds the int from intData to the view
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			switch (holder.getItemViewType()) {
				case HEADER_ROW:
					HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
					headerViewHolder.mHeaderText.setText(mIntData[position]);
					break;

				case TITLE_ROW:
					TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
					titleViewHolder.mTitleTextView.setText(mIntData[position]);
					// Only title rows get a click listener. It reports the position captured at
					// bind time and does nothing if no listener is set.
					titleViewHolder.mView.setOnClickListener(view -> {
						if (mClickListener != null) mClickListener.onItemClick(titleViewHolder.mView, position);
					});
			}
		}

		// On a TV, the first row is highlighted when it comes on screen, giving an initial selection.
		@Override
		public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
			if (isTV && holder.getAbsoluteAdapterPosition() == 0) {
				holder.itemView.setBackgroundColor(Color.LTGRAY);
			}
		}

		// total number of rows
		@Override
		public int getItemCount() {
			return mIntData.length;
		}

		// convenience method for getting data at click position
		public int getItemResourceID(int position) {
			// Takes a position and returns the string resource ID stored there.
			return mIntData[position];
		}

		boolean isHeaderRow(int position) {
			return getItemViewType(position) == HEADER_ROW;
		}

		// implemented by callers to respond to click events
		public interface ItemClickListener {
			void onItemClick(View view, int position);
		}

		private static class TitleViewHolder extends RecyclerView.ViewHolder {
			public final View mView;
			public final TextView mTitleTextView;

			// inner interface to respond to click events
			public interface ItemClickListener {
				void onItemClick(View view, int position);
			}

			public TitleViewHolder(View inputView) {
				super(inputView);
				mView = inputView;
				mTitleTextView = mView.findViewById(R.id.title);
			}

			@NonNull
			@Override
			public String toString() {
				return super.toString() + " '" + mTitleTextView.getText() + "'";
			}
		}


		// stores and recycles views as they are scrolled off screen
		private static class HeaderViewHolder extends RecyclerView.ViewHolder {
			public final View mView;
			public final TextView mHeaderText;

			public HeaderViewHolder(View inputView) {
				super(inputView);
				mView = inputView;
				// The header layout uses the same R.id.title ID as the title row layout.
				mHeaderText = mView.findViewById(R.id.title);
			}

			@NonNull
			@Override
			public String toString() {
				return super.toString() + " '" + mHeaderText.getText() + "'";
			}
		}
}
