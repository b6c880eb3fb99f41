package com.welvozo.nas;

import android.view.View;

/**
 * A long press on a download row starts the selection action mode when none is running.
 */
class LongClickStarter implements View.OnLongClickListener {
	final DownloadListAdapter adapter;

	LongClickStarter(DownloadListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean onLongClick(View v) {
		if (adapter.owner.actionMode != null) {
			return false;
		}
		adapter.owner.actionMode = adapter.owner.getActivity().startActionMode(adapter.owner.actionCallback);
		adapter.owner.invalidateActionMode();
		return true;
	}
}
