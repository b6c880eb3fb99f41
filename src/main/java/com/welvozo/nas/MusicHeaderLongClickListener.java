/*
 * Long-pressing an album header starts action mode and select mode when neither action mode nor a
 * progress display is active; true is returned only then, consuming the press.
 */
package com.welvozo.nas;

import android.view.View;

class MusicHeaderLongClickListener implements View.OnLongClickListener {

	final MusicHeaderAdapter adapter;

	MusicHeaderLongClickListener(MusicHeaderAdapter adapter) {
		this.adapter = adapter;
	}

	public boolean onLongClick(View view) {
		if (adapter.fragment.actionMode == null && !adapter.fragment.isProgressShown()) {
			adapter.fragment.actionMode = adapter.fragment.getActivity().startActionMode(
					adapter.fragment.actionModeCallback);
			adapter.fragment.enableSelectMode();
			return true;
		}
		return false;
	}

}
