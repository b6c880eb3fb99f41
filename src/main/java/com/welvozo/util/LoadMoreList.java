package com.welvozo.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks for more rows when it is scrolled to its last row. One request runs at a
 * time: the owner calls onLoadMoreComplete (or loadMoreComplete) when the rows have come in or
 * there are no more.
 */
public class LoadMoreList extends ListView implements AbsListView.OnScrollListener {
	private RefreshCallback loadMoreListener;
	private boolean loading = false;

	public LoadMoreList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(RefreshCallback listener) {
		loadMoreListener = listener;
	}

	public void onLoadMoreComplete() {
		loading = false;
	}

	public void loadMoreComplete() {
		onLoadMoreComplete();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (loadMoreListener != null && !loading && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loading = true;
			loadMoreListener.execute();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
