/*
 * Dialog button handler that refreshes the activity's root and path, then reopens the
 * source-choice dialog, whichever button index was pressed.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class CancelSelectionListener implements DialogInterface.OnClickListener {
    final UploadMediaActivity activity;

    CancelSelectionListener(UploadMediaActivity uploadMediaActivity) {
        this.activity = uploadMediaActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.updateRootAndPath();
        this.activity.showSourceChoiceDialog();
    }
}
