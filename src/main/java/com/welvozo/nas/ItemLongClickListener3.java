/*
 * Starts selection mode on a long press. It returns false, leaving the press unconsumed, when a
 * mode is already active or the row is an internal or SD card root. Otherwise it starts the action
 * mode with the activity's callback, stores it, and invalidates it so the menu is prepared for the
 * current selection. The pressed item itself is not marked selected here.
 */
package com.welvozo.nas;

import android.view.View;

import com.welvozo.util.MediaItem2;

class ItemLongClickListener3 implements View.OnLongClickListener {
    final FileListAdapter4 adapter;
    final int position;

    ItemLongClickListener3(FileListAdapter4 fileListAdapter4, int position) {
        this.adapter = fileListAdapter4;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        if (adapter.activity.actionMode != null)
            return false;

        if (((MediaItem2) UploadActivity.fileItems.get(position)).getType().equals("internal")
                || ((MediaItem2) UploadActivity.fileItems.get(position)).getType().equals("sd_card")) {
            return false;
        } else {
            adapter.activity.actionMode = adapter.activity.startActionMode(adapter.activity.actionModeCallback);
            adapter.activity.invalidateActionMode();
            return true;
        }
    }
}
