/*
 * Drives the contextual action bar over the downloaded music list, reading and writing selection
 * state held by the FirstTabFragment it wraps. Creating the mode stores it in fragment.actionMode,
 * which the row tap listener checks to decide between selecting and playing. Destroying the mode
 * clears the selection and nulls that field. Each prepare pass shows or hides menu items from the
 * current selected count.
 */
package com.welvozo.nas;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.zyxel.zCloud.R;

class DownloadMusicActionModeCallback implements ActionMode.Callback {
	final FirstTabFragment fragment;

	DownloadMusicActionModeCallback(final FirstTabFragment frag) {
		fragment = frag;
	}


	@Override
	public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {

		switch (item.getItemId()) {
		case R.id.play_selected:
			fragment.playSelected();
			return true;
		// Adding to now playing also ends the action mode, unlike the other actions; the null
		// check covers a mode that is already gone.
		case R.id.addListToNowPlaying:
			fragment.addToNowPlaying();
			if(fragment.actionMode != null)
			fragment.actionMode.finish();
			
			return true;
		case R.id.select_all:
			fragment.selectAll();
			return true;
		case R.id.deselect_all:
			fragment.deselectAll();
			return true;
		case R.id.delete:
			fragment.deleteSelected();
			return true;
		}

		// Any other item id is reported as not handled.
		return false;
	}

	@Override
	public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
		MenuInflater in = actionMode.getMenuInflater();
		in.inflate(R.menu.download_music_action_mode, menu);
		// Stored before the title is set, because the title call goes through the fragment's
		// field.
		fragment.actionMode = actionMode;
		fragment.actionMode.setTitle(fragment.countSelected() + " "
				+ fragment.getString(R.string.selected));
		fragment.markAllSelected();

		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode arg0) {
		fragment.clearSelection();
		// Once this is null, taps on rows play music again instead of toggling selection.
		fragment.actionMode = null;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode arg0, Menu menu) {
		if (fragment.countSelected() > 0) {
			menu.findItem(R.id.delete).setVisible(true);
			menu.findItem(R.id.play_selected).setVisible(true);
			menu.findItem(R.id.addListToNowPlaying).setVisible(true);
		} else {
			menu.findItem(R.id.delete).setVisible(false);
			menu.findItem(R.id.play_selected).setVisible(false);
			menu.findItem(R.id.addListToNowPlaying).setVisible(false);
		}
		// Select all hides once every item is selected; with an empty list 0 equals 0, so deselect
		// all shows instead.
		if (fragment.countSelected() == fragment.musicItems.size()) {
			menu.findItem(R.id.select_all).setVisible(false);
			menu.findItem(R.id.deselect_all).setVisible(true);
		} else {
			menu.findItem(R.id.select_all).setVisible(true);
			menu.findItem(R.id.deselect_all).setVisible(false);
		}
		return true;
	}
}
