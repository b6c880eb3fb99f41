/*
 * Starts selection mode on a long press, but only when no action mode is running and the list is
 * below the top level (folderDepth above 0). In every other case it returns false, leaving the
 * press unconsumed.
 */
package com.welvozo.nas;

import android.view.View;

class ItemLongClickListener implements View.OnLongClickListener {
	ItemLongClickListener(FileListAdapter3 adapter) {
		this.adapter = adapter;
	}

	final FileListAdapter3 adapter;

	@Override
	public boolean onLongClick(View view) {
		boolean consumed = false;
		if ((this.adapter.fragment.actionMode == null) && (this.adapter.fragment.folderDepth > 0)) {
			this.adapter.fragment.actionMode = this.adapter.fragment
					.getActivity().startActionMode(this.adapter.fragment.actionModeCallback);
			this.adapter.fragment.startSelectMode();
			consumed = true;
		}
		return consumed;
	}
}
