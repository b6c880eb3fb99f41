/*
 * Drives the contextual action bar used to select media in UploadMediaActivity. Creating the mode
 * inflates the upload menu, stores the ActionMode on the activity and titles it with the selected
 * count. Destroying the mode clears the selection and sets that stored reference back to null.
 * Before display, onPrepareActionMode sets which items are visible from the selected count and the
 * size of the static mediaItems list. Pressing upload gathers the selection first, then refreshes
 * root and path, and only then asks for the upload source.
 */
package com.welvozo.nas;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.zyxel.zCloud.R;

class ActionModeCallback3 implements ActionMode.Callback {
    final UploadMediaActivity activity;

    ActionModeCallback3(UploadMediaActivity uploadMediaActivity) {
        this.activity = uploadMediaActivity;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // A handled id returns true; any other id returns false so the click is left to other
        // handlers.
        switch (item.getItemId()) {
            case R.id.action_upload:
                this.activity.collectSelected();
                this.activity.updateRootAndPath();
                this.activity.showSourceChoiceDialog();
                return true;

            case R.id.action_select_allFiles:
                this.activity.selectAll();
                return true;

            case R.id.action_deselect_allFiles:
                this.activity.deselectAll();
                return true;

            default:
                return false;
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.upload_action_mode, menu);
        this.activity.actionMode = mode;
        // With 3 items selected, the title is "3 " followed by the localized selected string.
        this.activity.actionMode.setTitle(this.activity.getSelectedCount() + " " + this.activity.getString(R.string.selected));
        this.activity.onSelectionChanged();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The selection is cleared before the stored mode is dropped, so the activity still holds
        // the closing mode while it clears and notifies.
        this.activity.clearSelectionAndNotify();
        this.activity.actionMode = null;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if (this.activity.getSelectedCount() > 0) {
            menu.findItem(R.id.action_upload).setVisible(true);
        } else {
            menu.findItem(R.id.action_upload).setVisible(false);
        }

        // Example: with 5 media items and 5 selected, only deselect-all shows; with 4 selected,
        // only select-all. An empty list with nothing selected counts as all selected (0 == 0), so
        // deselect-all shows while upload stays hidden.
        if (this.activity.getSelectedCount() == UploadMediaActivity.mediaItems.size()) {
            menu.findItem(R.id.action_select_allFiles).setVisible(false);
            menu.findItem(R.id.action_deselect_allFiles).setVisible(true);
        } else {
            menu.findItem(R.id.action_select_allFiles).setVisible(true);
            menu.findItem(R.id.action_deselect_allFiles).setVisible(false);
        }

        return true;
    }
}
