/*
 * Drives AppContext's selection action mode. Creating the mode inflates its menu, stores the mode
 * on the fragment, titles it with the selected count and turns on row check boxes. Destroying it
 * clears every selection and the stored mode. Before each display, the menu is adjusted to the
 * current count. Item clicks dispatch to delete, select all and deselect all, and delete ends the
 * mode itself.
 */
package com.welvozo.nas;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.zyxel.zCloud.R;

class VideoActionModeCallback implements ActionMode.Callback {
	final AppContext fragment;
	
	VideoActionModeCallback(AppContext fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean actionTaken;
		actionTaken = false;

		switch (item.getItemId()) {
		case R.id.delete:
			this.fragment.deleteSelected();
			actionTaken = true;
			break;
		case R.id.select_all:
			this.fragment.selectAll();
			actionTaken = true;
			break;
		case R.id.deselect_all:
			this.fragment.deselectAll();
			actionTaken = true;
			break;
		}

		return actionTaken;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.download_video_action_mode, menu);
		this.fragment.actionMode = mode;
		this.fragment.actionMode.setTitle(this.fragment.getSelectedCount() + " " + this.fragment.getString(R.string.selected));
		this.fragment.enterSelectionMode();
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		this.fragment.exitSelectionMode();
		this.fragment.actionMode = null;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Delete appears only when at least one row is selected.
		if(this.fragment.getSelectedCount() > 0) {
			menu.findItem(R.id.delete).setVisible(true);
		} else {
			menu.findItem(R.id.delete).setVisible(false);
		}

		// When every row is selected, select all is swapped for deselect all: 3 of 3 shows
		// deselect all, and 2 of 3 shows select all. An empty list counts as all selected, since 0
		// equals 0.
		if(this.fragment.getSelectedCount() == this.fragment.videos.size()) {
			menu.findItem(R.id.select_all).setVisible(false);
			menu.findItem(R.id.deselect_all).setVisible(true);
		} else {
			menu.findItem(R.id.select_all).setVisible(true);
			menu.findItem(R.id.deselect_all).setVisible(false);
		}

		return true;
	}
}
