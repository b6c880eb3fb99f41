/*
 * Long-pressing a row starts action mode and select mode when no action mode is active and no
 * progress is shown; returning true then stops a click from following.
 */
package com.welvozo.nas;

import android.view.View;

class MusicListItemLongClickListener implements View.OnLongClickListener {

	final MusicListAdapter adapter;

	MusicListItemLongClickListener(MusicListAdapter adapter) {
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
