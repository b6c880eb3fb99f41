/*
 * Dialog button handler for the music player activity that ignores the click; it keeps the
 * activity reference but never uses it.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class IgnoreDialogListener implements DialogInterface.OnClickListener {
    final MusicPlayActivity activity;

    IgnoreDialogListener(MusicPlayActivity musicPlayActivity) {
        activity = musicPlayActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        /**
         * Do nothing.
         */
    }
}
