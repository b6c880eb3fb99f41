package com.welvozo.nas;

import android.view.View;

/**
 * Play/pause button of the video screen: pauses the renderer while it plays, otherwise resumes or
 * starts the current video, then refreshes the button.
 */
class PlayPauseClickListener3 implements View.OnClickListener {
    final RemoteVideoPlayActivity activity;

    PlayPauseClickListener3(RemoteVideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.remoteService == null)
            return;
        if (activity.remoteService.isPlaying()) {
            activity.remoteService.pausePlayback();
        } else {
            activity.remoteService.playOrResume();
        }
        activity.updatePlayPauseButton();
    }
}
