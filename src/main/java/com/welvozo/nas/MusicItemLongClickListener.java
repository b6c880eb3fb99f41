/*
 * Starts the music list's action mode on a long press of a row, returning false and doing nothing
 * when one is already active. The field named fragment holds the adapter.
 */
package com.welvozo.nas;

import android.view.View;

class MusicItemLongClickListener implements View.OnLongClickListener {
	final MusicListAdapter3 fragment;

	MusicItemLongClickListener(final MusicListAdapter3 frag) {
		fragment = frag;
	}

	@Override
	public boolean onLongClick(final View view) {
		if (fragment.fragment.actionMode != null)
			return false;

		fragment.fragment.actionMode = fragment.fragment.getActivity().startActionMode(fragment.fragment.actionCallback);
		fragment.fragment.invalidateActionMode();
		return true;
	}
}
