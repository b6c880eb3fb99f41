/*
 * The menu of the action mode is rebuilt from the fragment's state each time it is prepared. Copy
 * or move stores the selection and switches to paste, after which only paste shows. Ending the
 * mode, by any path, clears the selection and the fragment's reference to the mode.
 */
package com.welvozo.nas;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zyxel.zCloud.R;

/**
 * Selection mode of FileBrowserFragment: download, share, delete, rename, copy or move the selected
 * items; after copy or move only paste is offered, in the destination folder.
 */
class SelectionActionModeCallback implements ActionMode.Callback {
	final FileBrowserFragment fragment;

	SelectionActionModeCallback(FileBrowserFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.nas_file_action_mode, menu);
		fragment.actionMode = mode;
		// The title is set only here, from the count at the moment the mode starts.
		fragment.actionMode.setTitle(fragment.countSelected() + " " + fragment.getString(R.string.selected));
		// No leaving the folder while picking; paste mode and the end of the mode bring these back.
		fragment.upImage.setVisibility(View.INVISIBLE);
		fragment.pathText.setClickable(false);
		fragment.enterSelectMode();
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Example: with 1 of 5 items selected, a file among them and no paste pending, download,
		// share, delete, rename, copy, move and select-all show, and paste and deselect-all hide.
		int count = fragment.countSelected();
		boolean picking = !fragment.pasteMode;
		boolean files = fragment.hasSelectedFiles();
		menu.findItem(R.id.paste).setVisible(!picking);
		menu.findItem(R.id.download).setVisible(picking && files);
		menu.findItem(R.id.share).setVisible(picking && files);
		menu.findItem(R.id.delete).setVisible(picking && count > 0);
		menu.findItem(R.id.rename).setVisible(picking && count == 1);
		menu.findItem(R.id.copy).setVisible(picking && count > 0);
		menu.findItem(R.id.move).setVisible(picking && count > 0);
		// With an empty list, 0 equals 0, so deselect-all shows and select-all hides.
		boolean all = count == fragment.getItemCount();
		menu.findItem(R.id.select_all).setVisible(picking && !all);
		menu.findItem(R.id.deselect_all).setVisible(picking && all);
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
			case R.id.download:
				fragment.prepareTransfer();
				return true;
			case R.id.share:
				fragment.openSelectedFiles();
				return true;
			case R.id.delete:
				fragment.confirmDelete();
				return true;
			case R.id.rename:
				// Rename is offered only when exactly one item is selected, so the last selected
				// index is that item.
				fragment.showRenameDialog(fragment.lastSelectedIndex());
				return true;
			case R.id.copy:
			case R.id.move:
				// The same flag tells move from copy: true for move, false for copy.
				fragment.confirmOverwrite = item.getItemId() == R.id.move;
				// The selection is collected before paste mode starts, because startPaste changes
				// what the menu offers.
				fragment.collectSelected();
				fragment.startPaste();
				return true;
			case R.id.paste:
				fragment.startOperation();
				return true;
			case R.id.select_all:
				fragment.selectAllPending = true;
				fragment.selectAll();
				return true;
			case R.id.deselect_all:
				fragment.selectAllPending = false;
				fragment.deselectAll();
				return true;
			default:
				// Returning false leaves unknown items to other handlers.
				return false;
		}
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		fragment.resetSelection();
		fragment.actionMode = null;
	}
}
