/*
 * Handles taps on a row of FileListAdapter4. The field named selectMode holds the item's isDir
 * flag. While an action mode is active, a tap toggles selected on UploadActivity.fileItems at the
 * captured position, updates the checkbox and refreshes the title. With no active mode, a
 * directory tap opens it and a file tap does nothing.
 */
package com.welvozo.nas;

import android.view.View;

import com.welvozo.util.MediaItem2;

class ItemClickListener3 implements View.OnClickListener {
    final FileListAdapter4 adapter;
    final boolean selectMode;
    final int position;
    final ViewHolder3 holder;
    final String path;

    ItemClickListener3(FileListAdapter4 fileListAdapter4, boolean isDir, int position, ViewHolder3 holder, String dirPath) {
        this.adapter = fileListAdapter4;
        this.selectMode = isDir;
        this.position = position;
        this.holder = holder;
        this.path = dirPath;
    }

    @Override
    public void onClick(View v) {
        if (selectMode) {
            if (adapter.activity.actionMode != null) {
                // Example: an item with selected true becomes false and its box is cleared, then
                // updateSelectionTitle recomputes the count shown.
                if (((MediaItem2) UploadActivity.fileItems.get(position)).selected) {
                    ((MediaItem2) UploadActivity.fileItems.get(position)).selected = false;
                    this.holder.checkBox.setChecked(false);
                } else {
                    ((MediaItem2) UploadActivity.fileItems.get(position)).selected = true;
                    this.holder.checkBox.setChecked(true);
                }
                adapter.activity.updateSelectionTitle();
            } else {
                // enter a folder
                this.adapter.activity.openDirectory(this.path);
            }
        } else {
            if (adapter.activity.actionMode != null) {
                // For files the holder comes from the tapped view's tag instead of the captured
                // one; getView sets both from the same row.
                ViewHolder3 holder = (ViewHolder3) v.getTag();
                // selection handler
                if (((MediaItem2) UploadActivity.fileItems.get(position)).selected) {
                    ((MediaItem2) UploadActivity.fileItems.get(position)).selected = false;
                    holder.checkBox.setChecked(false);
                } else {
                    ((MediaItem2) UploadActivity.fileItems.get(position)).selected = true;
                    holder.checkBox.setChecked(true);
                }
                adapter.activity.updateSelectionTitle();
            }
        }
    }
}
