package com.welvozo.nas;

import android.view.View;

import com.welvozo.util.RendererManager;

/**
 * Next button: the service moves to the next video of the playlist.
 */
class SkipNextListener implements View.OnClickListener {
    final RemoteVideoPlayActivity activity;

    SkipNextListener(RemoteVideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (RendererManager.getInstance().getCurrentController() != null && activity.remoteService != null) {
            activity.remoteService.playNext();
        }
    }
}
