/*
 * Dialog button handler with an empty onClick; it keeps the activity but reads nothing from it.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    final UploadMediaActivity activity;

    NoOpDialogListener(UploadMediaActivity uploadMediaActivity) {
        this.activity = uploadMediaActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
