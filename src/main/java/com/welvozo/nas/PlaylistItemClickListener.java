package com.welvozo.nas;

import android.view.View;
import android.widget.AdapterView;

import com.welvozo.util.PlaybackQueue;
import com.welvozo.util.RendererManager;

/**
 * A tap on a playlist row plays that video on the renderer from its start.
 */
class PlaylistItemClickListener implements AdapterView.OnItemClickListener {
    final RemoteVideoPlayActivity activity;

    PlaylistItemClickListener(RemoteVideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (RendererManager.getInstance().getCurrentController() != null && activity.remoteService != null) {
            // The queue's total count is the resume position of the next launch.
            PlaybackQueue.getInstance().setTotalCount(0);
            PlaybackQueue.getInstance().setCurrentIndex(position);
            activity.remoteService.playItemAt(position);
        }
    }
}
