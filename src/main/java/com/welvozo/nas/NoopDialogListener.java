package com.welvozo.nas;

import android.content.DialogInterface;

/**
 * Cancel of the clear-all dialog; choosing it only closes the dialog.
 */
class NoopDialogListener implements DialogInterface.OnClickListener {
    NoopDialogListener(RemoteVideoPlayActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
