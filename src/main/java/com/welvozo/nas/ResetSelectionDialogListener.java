/*
 * Dialog button handler that reloads the upload settings and then shows the sort dialog again, so
 * the dialog reopens with the stored values.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

/**
 * AlertDialog click listener
 */
class ResetSelectionDialogListener implements DialogInterface.OnClickListener {

    final UploadActivity activity;

    ResetSelectionDialogListener(UploadActivity fragment) {
        activity = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.loadUploadSettings();
        activity.showSortDialog();
    }
}
