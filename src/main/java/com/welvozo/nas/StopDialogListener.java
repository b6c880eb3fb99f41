package com.welvozo.nas;

import android.content.DialogInterface;

/**
 * Confirming clear-all stops the renderer, empties the playlist and leaves the screen.
 */
class StopDialogListener implements DialogInterface.OnClickListener {
    final RemoteVideoPlayActivity activity;

    StopDialogListener(RemoteVideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.stopAndExit();
    }
}
