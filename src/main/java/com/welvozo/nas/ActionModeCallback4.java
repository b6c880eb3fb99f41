package com.welvozo.nas;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zyxel.zCloud.R;

/**
 * Selection mode of BrowserFragment: download, share, delete, rename, copy or move the selected
 * items; after copy or move only paste is offered, in the destination folder.
 */
class ActionModeCallback4 implements ActionMode.Callback {
	final BrowserFragment fragment;

	ActionModeCallback4(BrowserFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.nas_file_action_mode, menu);
		fragment.actionMode = mode;
		fragment.actionMode.setTitle(fragment.countSelected() + " " + fragment.getString(R.string.selected));
		// No leaving the folder while picking; paste mode and the end of the mode bring these back.
		fragment.upImage.setVisibility(View.INVISIBLE);
		fragment.pathText.setClickable(false);
		fragment.startSelectMode();
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		int count = fragment.countSelected();
		boolean picking = !fragment.inPasteMode;
		boolean files = count > 0 && !fragment.hasSelectedFolders();
		menu.findItem(R.id.paste).setVisible(!picking);
		menu.findItem(R.id.download).setVisible(picking && files);
		menu.findItem(R.id.share).setVisible(picking && files);
		menu.findItem(R.id.delete).setVisible(picking && count > 0);
		menu.findItem(R.id.rename).setVisible(picking && count == 1);
		menu.findItem(R.id.copy).setVisible(picking && count > 0);
		menu.findItem(R.id.move).setVisible(picking && count > 0);
		boolean all = count == fragment.getItemCount();
		menu.findItem(R.id.select_all).setVisible(picking && !all);
		menu.findItem(R.id.deselect_all).setVisible(picking && all);
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
			case R.id.download:
				fragment.uploadSelected();
				return true;
			case R.id.share:
				fragment.downloadSelected();
				return true;
			case R.id.delete:
				fragment.showDeleteDialog();
				return true;
			case R.id.rename:
				fragment.showRenameDialog(fragment.findLastSelectedIndex());
				return true;
			case R.id.copy:
			case R.id.move:
				fragment.isMoveOperation = item.getItemId() == R.id.move;
				fragment.collectSelected();
				fragment.startPasteMode();
				return true;
			case R.id.paste:
				fragment.dispatchTransfer();
				return true;
			case R.id.select_all:
				fragment.selectAllPending = true;
				fragment.selectAllItems();
				return true;
			case R.id.deselect_all:
				fragment.selectAllPending = false;
				fragment.deselectAllItems();
				return true;
			default:
				return false;
		}
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		fragment.resetSelection();
		fragment.actionMode = null;
	}
}
