/*
 * Drives the music player screen's progress refresh through messages, holding the activity only
 * weakly so queued messages do not keep a closed screen alive.
 */
package com.welvozo.nas;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ActivityUpdateHandler extends Handler {
    private final WeakReference activityRef;

    public ActivityUpdateHandler(MusicPlayActivity activity) {
        super();

        activityRef = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {

        MusicPlayActivity activity = (MusicPlayActivity) activityRef.get();
        if (activity != null)
        {
            // Only what 1 is acted on; the value refreshProgress returns is handed to
            // scheduleUpdate, and once the activity is collected nothing more is scheduled.
            if(msg.what == 1)
            {
                int pos = activity.refreshProgress();
                activity.scheduleUpdate(pos);
            }
        }
    }
}
