/*
 * Triggers paging when the grid is scrolled to its end, using the fragment's loading flag to fire
 * loadMore once per load.
 */
package com.welvozo.nas;

import android.widget.AbsListView;

class LoadMoreScrollListener implements AbsListView.OnScrollListener {
	final NasFileBrowser fragment;

	LoadMoreScrollListener(NasFileBrowser browser) {
		fragment = browser;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The first visible cell plus the visible count reaching the total means the last cell is
		// on screen. With first 40, 12 visible and 52 in total, 52 >= 52 is true. An empty list (0
		// + 0 >= 0) also counts as last.
		boolean isLast = firstVisibleItem + visibleItemCount >= totalItemCount;

		// scrolled to the end of the list
		if (!fragment.loading && isLast) {
			// The flag is set before the call, so the many onScroll events that follow do not
			// start more loads while this one runs.
			fragment.loading = true;
			fragment.loadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

}
