/*
 * Starts the contextual action bar on a long press in the folder grid, unless selection mode is
 * already on or every item is already selected.
 */
package com.welvozo.nas;

import android.view.View;

class FolderLongClickListener implements View.OnLongClickListener {
	final FolderGridAdapter adapter;

	FolderLongClickListener(FolderGridAdapter gridAdapter) {
		adapter = gridAdapter;
	}

	@Override
	public boolean onLongClick(View v) {
		// In either case the press is left unconsumed and no new mode is started.
		if (adapter.fragment.actionMode != null || NasFileBrowser.isAllSelected())
			return false;

		// start the contextual action bar
		adapter.fragment.actionMode = adapter.fragment.getActivity()
				.startActionMode(adapter.fragment.actionModeCallback);
		adapter.fragment.requestSelectAll();

		return true;
	}

}
