/*
 * Tracks the gallery's selected thumbnail. When the selection reaches the end of the loaded photos
 * while more exist on the server, the pager is moved to match.
 */
package com.welvozo.nas;

import android.view.View;
import android.widget.AdapterView;

class PhotoPagerItemSelectedListener implements AdapterView.OnItemSelectedListener {

	final PhotoPagerActivity pager;
	PhotoPagerItemSelectedListener(PhotoPagerActivity photoPagerActivity) {
		pager = photoPagerActivity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is recorded for every selection, even when the pager is not moved.
		pager.dateGroupPosition = position;
		if (shouldLoadMore(position)) {
			// In DATE mode gallery positions are relative to the date group, so they are mapped to
			// pager indexes first.
			if (pager.viewMode == PhotoListSource.DATE) {
				pager.pager.setCurrentItem(pager.resolveIndex(position));
			} else {
				pager.pager.setCurrentItem(position);
			}
		}
	}

	/**
	 * All three conditions must hold. With 10 photos loaded and a position resolving to 9, 9 + 1 >
	 * 9 is true, and a totalCount of 25 against 10 plus sortType 0 means more remain.
	 */
	private boolean shouldLoadMore(int position) {
		return !pager.pendingSetup
				&& pager.resolveIndex(position) + 1 > pager.photoItems.size() - 1
				&& pager.totalCount > pager.photoItems.size() + pager.sortType;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
