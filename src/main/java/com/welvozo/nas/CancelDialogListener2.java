/*
 * Dialog button handler for the music player that broadcasts the cancel-by-button action, then
 * dismisses the dialog and logs the cancellation to standard output.
 */
package com.welvozo.nas;

import android.content.DialogInterface;
import android.content.Intent;

class CancelDialogListener2 implements DialogInterface.OnClickListener {
    final MusicPlayActivity activity;

    CancelDialogListener2(MusicPlayActivity musicPlayActivity) {
        activity = musicPlayActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.sendBroadcast(new Intent("com.welvozo.nas.cancel_by_btn"));
        dialogInterface.dismiss();
        System.out.println("cancel by button!!!!");
    }
}
