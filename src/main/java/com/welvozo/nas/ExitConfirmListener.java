package com.welvozo.nas;

import android.content.DialogInterface;

/**
 * OK of the renderer-disconnected dialog closes the screen, which has nothing left to control.
 */
class ExitConfirmListener implements DialogInterface.OnClickListener {
    final RemoteVideoPlayActivity activity;

    ExitConfirmListener(RemoteVideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
