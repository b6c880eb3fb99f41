/*
 * Dialog button handler for the music player activity with an empty click, so pressing its button
 * runs no code of its own.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class NeutralDialogListener implements DialogInterface.OnClickListener {
    final MusicPlayActivity activity;

    NeutralDialogListener(MusicPlayActivity musicPlayActivity) {
        activity = musicPlayActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
