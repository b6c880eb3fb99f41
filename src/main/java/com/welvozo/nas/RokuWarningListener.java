package com.welvozo.nas;

import android.content.DialogInterface;

/**
 * OK of the warning that a Roku reports no play status; it only closes the dialog.
 */
class RokuWarningListener implements DialogInterface.OnClickListener {
    RokuWarningListener(RemoteVideoPlayActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
