/*
 * Overwrite handler for the duplicate dialog: deletes the queue rows matched during the duplicate
 * check, stopping any that are uploading, then enqueues the whole batch again, starts the next
 * upload and finishes the activity.
 */
package com.welvozo.util;

import android.content.DialogInterface;

import java.util.ArrayList;

class DuplicateOverwriteListener implements DialogInterface.OnClickListener {
    final UploadManager manager;
    final ArrayList files;

    DuplicateOverwriteListener(UploadManager manager, ArrayList files) {
        this.manager = manager;
        this.files = files;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        manager.removeQueuedItems();
        manager.enqueueFiles(files, manager.shareFolder, manager.targetFolder);
        manager.startNextUpload();
        manager.activity.finish();
    }
}
