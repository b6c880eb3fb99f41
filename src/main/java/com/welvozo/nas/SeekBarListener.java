package com.welvozo.nas;

import android.widget.SeekBar;

import com.welvozo.util.RendererManager;

/**
 * Seek bar of the video screen; progress is in milliseconds. Releasing the thumb seeks the
 * renderer there.
 */
class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final RemoteVideoPlayActivity activity;

    SeekBarListener(RemoteVideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The position before the drag stays visible as secondary progress.
        seekBar.setSecondaryProgress(seekBar.getProgress());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (RendererManager.getInstance().getCurrentController() != null && activity.remoteService != null) {
            activity.remoteService.seek(seekBar.getProgress());
        }
    }
}
