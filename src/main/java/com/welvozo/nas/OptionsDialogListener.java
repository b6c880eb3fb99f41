package com.welvozo.nas;

import android.content.DialogInterface;

/**
 * Handles the options dialog by row index. Row 0 uploads to the current folder and row 1 opens
 * the create-folder dialog.
 */
class OptionsDialogListener implements DialogInterface.OnClickListener {
    final UploadMediaActivity activity;

    OptionsDialogListener(UploadMediaActivity uploadMediaActivity) {
        this.activity = uploadMediaActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                this.activity.startUpload();
                break;

            case 1:
                this.activity.showCreateFolderDialog();
                break;
            default:
                break;
        }
        // Any other index only dismisses.
        dialog.dismiss();
    }
}
