/*
 * Single-choice dialog handler: choice 0 continues with the next upload, choice 1 opens the
 * create-folder dialog, any other choice does nothing, and the dialog is dismissed in every case.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

/**
 * SingleChoiceDialog click listener
 */
class UploadChoiceDialogListener implements DialogInterface.OnClickListener {

    final UploadActivity activity;

    UploadChoiceDialogListener(UploadActivity fragment) {
        activity = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                activity.uploadNext();
                break;

            case 1:
                activity.showCreateFolderDialog();
                break;

            default:
                break;
        }
        dialog.dismiss();
    }
}
