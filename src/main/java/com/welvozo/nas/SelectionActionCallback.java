/*
 * Drives the upload list's multi-select action mode: creation switches the fragment into selection
 * mode, menu clicks select all, deselect all or ask to confirm deletion, and destruction clears
 * the selection. The fragment's actionMode field tracks the live mode and is reset to null when it
 * ends.
 */
package com.welvozo.nas;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.zyxel.zCloud.R;

class SelectionActionCallback implements ActionMode.Callback {
	final UploadTaskFragment fragment;

	SelectionActionCallback(UploadTaskFragment uploadtaskfragment) {
		super();
		fragment = uploadtaskfragment;
	}

	// This is called when an item is clicked
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean isValidMenuSelected = true;

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.select_all:
			fragment.selectAll();
			break;
		case R.id.deselect_all:
			fragment.deselectAll();
			break;
		case R.id.action_delete:
			fragment.showDeleteConfirm();
			break;
		default:
			isValidMenuSelected = false;
			break;
		}
		// Any other item id returns false, reporting the click as unhandled.
		return isValidMenuSelected;
	}

	// Called when the action mode is created; startActionMode() was called
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.downloadtask_action_mode, menu);
		fragment.actionMode = mode;
		fragment.actionMode.setTitle((new StringBuilder()).append(fragment.getSelectedCount())
				.append(" ").append(fragment.getString(R.string.selected)).toString());
		// Raising the selection flag makes the adapter show row checkboxes on the redraw it
		// triggers.
		fragment.enterSelectionMode();
		return true;
	}

	// Called when the user exits the action mode
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		fragment.exitSelectionMode();
		// Nulling the field after exiting is what makes row clicks stop toggling and lets a later
		// long press start a new mode.
		fragment.actionMode = null;
	}

	// Called each time the action mode is shown
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// With three rows all selected only Deselect all shows; with an empty list the count 0
		// equals the size 0, so Deselect all shows and Delete is hidden.
		if (fragment.getSelectedCount() == UploadTaskFragment.uploadItems.size()) {
			menu.findItem(R.id.select_all).setVisible(false);
			menu.findItem(R.id.deselect_all).setVisible(true);
		} else {
			menu.findItem(R.id.select_all).setVisible(true);
			menu.findItem(R.id.deselect_all).setVisible(false);
		}

		if (fragment.getSelectedCount() == 0) {
			menu.findItem(R.id.action_delete).setVisible(false);
		} else {
			menu.findItem(R.id.action_delete).setVisible(true);
		}
		return true;
	}
}
