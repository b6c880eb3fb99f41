package com.welvozo.nas;

import android.view.View;

import com.welvozo.util.RendererManager;

/**
 * Previous button: the service goes back one video, or rewinds the current one after its first
 * five seconds.
 */
class SkipPreviousListener implements View.OnClickListener {
    final RemoteVideoPlayActivity activity;

    SkipPreviousListener(RemoteVideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (RendererManager.getInstance().getCurrentController() != null && activity.remoteService != null) {
            activity.remoteService.playPrevious();
        }
    }
}
