/*
 * Cancel handler for the duplicate dialog: skips the checked batch, still starts any queued
 * upload, then finishes the activity.
 */
package com.welvozo.util;

import android.content.DialogInterface;

class DuplicateCancelListener implements DialogInterface.OnClickListener {
    final UploadManager manager;

    DuplicateCancelListener(UploadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        manager.startNextUpload();
        manager.activity.finish();
    }
}
