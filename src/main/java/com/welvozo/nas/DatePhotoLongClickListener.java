/*
 * Starts the contextual action bar on a long press in the date grid and asks the fragment to show
 * selection controls.
 */
package com.welvozo.nas;

import android.view.View;

class DatePhotoLongClickListener implements View.OnLongClickListener {
	final PhotoDateGridAdapter adapter;

	DatePhotoLongClickListener(PhotoDateGridAdapter gridAdapter) {
		adapter = gridAdapter;
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves the press unconsumed when selection mode is already on.
		if (adapter.fragment.actionMode != null)
			return false;

		// start the contextual action bar
		adapter.fragment.actionMode = adapter.fragment.getActivity()
				.startActionMode(adapter.fragment.actionModeCallback);
		adapter.fragment.requestSelectAll();
		return true;
	}
}
