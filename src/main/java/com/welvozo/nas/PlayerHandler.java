package com.welvozo.nas;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 1 refreshes the video screen, which queues the next refresh. The screen is held weakly.
 */
class PlayerHandler extends Handler {
    private final WeakReference<RemoteVideoPlayActivity> activityRef;

    PlayerHandler(RemoteVideoPlayActivity activity) {
        activityRef = new WeakReference<RemoteVideoPlayActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        RemoteVideoPlayActivity activity = activityRef.get();
        if (activity != null && msg.what == 1) {
            activity.refreshUi();
        }
    }
}
