/*
 * Stops the music service on request, but only when it is not playing, the stopped flag is false
 * so it is not waiting to resume after a transient focus loss, and hasBinder is false.
 */
package com.welvozo.nas;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class StopSelfHandler extends Handler {
    private final WeakReference serviceRef;

    public StopSelfHandler(MusicService musicservice) {
        super();

        serviceRef = new WeakReference(musicservice);
    }

    @Override
    public void handleMessage( Message msg )
    {
        MusicService mService = (MusicService)serviceRef.get();
        if(mService != null)
        {
            if(!mService.isPlaying() && !mService.stopped && !mService.hasBinder)
            {
                // stopSelf(int) does nothing if a newer start request arrived after lastStartId.
                mService.stopSelf(mService.lastStartId);
            }
        }
    }
}
