/*
 * Broadcasts each slider change as ACTION_VOLUME_CHANGED and restarts the idle count, which keeps
 * the alert open.
 */
package com.welvozo.util;

import android.widget.SeekBar;

class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final VolumeDialog dialog;

    VolumeSeekListener(VolumeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so the key listener's setProgress also sends a broadcast
        // whenever it changes the value.
        dialog.idleTicks = 0;

        dialog.sendVolumeBroadcast(VolumeDialog.ACTION_VOLUME_CHANGED, progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
