/*
 * On finger lift during action mode, toggles selection of a whole album header: it flips the
 * remote flag of the header entry indexed by the row's getTotalBytes, updates the header checkbox
 * and reports the new state to setFolderSelection.
 */
package com.welvozo.nas;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.welvozo.util.MediaItem;
import com.welvozo.util.TransferState;

class MusicHeaderTouchListener implements View.OnTouchListener {

	final MusicHeaderAdapter adapter;
	final int position;

	MusicHeaderTouchListener(MusicHeaderAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (adapter.fragment.actionMode != null) {
				MusicHeaderViewHolder holder = (MusicHeaderViewHolder) view
						.getTag();
				// No instanceof check is made here, so the entry at that index must be a
				// MediaItem.
				if (((MediaItem) adapter.headers.get((int) ((TransferState) adapter.items
						.get(position)).getTotalBytes())).remote) {
					((MediaItem) adapter.headers.get((int) ((TransferState) adapter.items
							.get(position)).getTotalBytes()))
							.remote = false;
					holder.checkBox.setChecked(false);
					adapter.fragment.setFolderSelection(false);
				} else {
					((MediaItem) adapter.headers.get((int) ((TransferState) adapter.items
							.get(position)).getTotalBytes()))
							.remote = true;
					holder.checkBox.setChecked(true);
					adapter.fragment.setFolderSelection(true);
				}
			}
		}
		// Returning false leaves the touch unconsumed, so long presses still reach the long-click
		// listener.
		return false;
	}

}
