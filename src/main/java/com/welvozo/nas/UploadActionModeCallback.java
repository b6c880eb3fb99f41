/*
 * Drives the multi-select action bar of the upload screen. Creating it enters selection mode and
 * titles it with the selection count. Preparing it shows or hides the upload, select-all and
 * deselect-all items based on that count, and destroying it clears the selection.
 */
package com.welvozo.nas;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.zyxel.zCloud.R;

/**
 * ActionMode.Callback
 */
class UploadActionModeCallback implements ActionMode.Callback {

    final UploadActivity activity;

    UploadActionModeCallback(UploadActivity fragment) {
        activity = fragment;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {

            case R.id.action_upload:
                // The selection is gathered first, then the saved settings are loaded and the sort
                // dialog is opened.
                activity.collectSelected();
                activity.loadUploadSettings();
                activity.showSortDialog();
                break;

            case R.id.action_select_allFiles:
                activity.selectAllItems();
                break;

            case R.id.action_deselect_allFiles:
                activity.deselectAllItems();
                break;

            default:
                // Unknown items return false, so other handlers can process them.
                result = false;
                break;
        }

        return result;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        mode.getMenuInflater().inflate(R.menu.upload_action_mode, menu);
        activity.actionMode = mode;

        // For example, three selected items give "3 " followed by the localized selected word.
        String title = activity.countSelected() + " " + activity.getString(R.string.selected);
        activity.actionMode.setTitle(title);

        activity.enterSelectMode();

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clears the selection and drops the stored mode, so the activity no longer updates a
        // closed action bar.
        activity.clearSelection();
        activity.actionMode = null;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

        if (activity.countSelected() > 0) {
            menu.findItem(R.id.action_upload).setVisible(true);

        } else {
            menu.findItem(R.id.action_upload).setVisible(false);
        }

        // Select-all is hidden only when every file is selected; with zero files and zero selected
        // the counts match, so deselect-all shows.
        if (activity.countSelected() == UploadActivity.fileItems.size()) {
            menu.findItem(R.id.action_select_allFiles).setVisible(false);
            menu.findItem(R.id.action_deselect_allFiles).setVisible(true);

        } else {
            menu.findItem(R.id.action_select_allFiles).setVisible(true);
            menu.findItem(R.id.action_deselect_allFiles).setVisible(false);
        }

        return true;
    }
}
