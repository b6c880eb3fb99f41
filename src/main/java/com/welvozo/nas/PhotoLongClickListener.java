/*
 * On a long press with no action mode running, starts one, stores it on the fragment and refreshes
 * it. While a mode is already running, it returns false and leaves the press unconsumed.
 */
package com.welvozo.nas;

import android.view.View;

class PhotoLongClickListener implements View.OnLongClickListener {
	final PhotoGridAdapter2 adapter;
	
	PhotoLongClickListener(PhotoGridAdapter2 adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public boolean onLongClick(View view) {
		if (this.adapter.fragment.actionMode != null) {
			return false;
		} else {
			this.adapter.fragment.actionMode = this.adapter.fragment.getActivity().startActionMode(this.adapter.fragment.actionModeCallback);
			this.adapter.fragment.refreshActionMode();
			return true;
		}
	}
}
