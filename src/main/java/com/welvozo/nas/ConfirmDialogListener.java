/*
 * Dialog button handler that ends playback and leaves the music player through the activity's
 * stopPlaybackAndExit, whatever button index is passed.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final MusicPlayActivity activity;

    ConfirmDialogListener(MusicPlayActivity musicPlayActivity) {
        activity = musicPlayActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.stopPlaybackAndExit();
    }
}
