/*
 * Confirms moving into the folder just created: it makes tempPath the current folder and then
 * lists it. currentPath is passed as the share and currentName as the path, and the listing task
 * starts the upload afterwards.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

import com.welvozo.util.AppSession;

/**
 * Switch to the new folder and list it
 */
class MoveConfirmListener implements DialogInterface.OnClickListener {

    final UploadActivity activity;

    MoveConfirmListener(UploadActivity fragment) {
        activity = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.currentName = activity.tempPath;
        LoadFileListTask2 task = new LoadFileListTask2(activity);
        task.executeOnExecutor(UploadActivity.executor, activity.currentPath, activity.currentName, AppSession.getInstance().getUsername());
    }
}
