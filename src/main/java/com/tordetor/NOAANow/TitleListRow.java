package com.tordetor.NOAANow;

import android.view.View;

// interface for the row types that are in the list
interface TitleListRow {

	/**
	 * Each row reports its type so the list can tell rows apart.
	 */
	int getViewType ();

	View getView (View inputView);
}
