/*
 * Starts the contextual action mode on a long press of a row. If a mode is already running, it
 * returns false so the press is not consumed and no second mode starts.
 */
package com.welvozo.nas;

import android.view.View;

class FileItemLongClickListener implements View.OnLongClickListener{

	final FileListAdapter adapter;
	
	FileItemLongClickListener(FileListAdapter adapter){
		this.adapter = adapter;
	}
	
	@Override
	public boolean onLongClick(View v) {
		// Start the CAB using the fragment's ActionMode.Callback
		if (adapter.fragment.actionMode != null) {
			return false;
		}
		adapter.fragment.actionMode = adapter.fragment.getActivity().startActionMode(adapter.fragment.actionModeCallback);
		adapter.fragment.onActionModeStarted();
		return true;
	}
}
