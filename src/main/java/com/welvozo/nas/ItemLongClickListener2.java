/*
 * Long-press handler that starts selection mode on the upload list.
 */
package com.welvozo.nas;

import android.view.View;

/**
 * ItemLongClickListener
 *
 */
class ItemLongClickListener2 implements View.OnLongClickListener {

	final UploadTaskAdapter adapter;

	@Override
	public boolean onLongClick(View view) {
		boolean consumed = false;
		// Returning false while a mode is active leaves the press unconsumed, so the row's click
		// listener runs and toggles the row instead.
		if (adapter.fragment.actionMode != null) {
			consumed = false;
		} else {
			adapter.fragment.actionMode = adapter.fragment.getActivity()
					.startActionMode(adapter.fragment.actionModeCallback);
			consumed = true;
		}

		return consumed;
	}

	ItemLongClickListener2(UploadTaskAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
