/*
 * Applies wake lock and audio focus messages to the music service, reaching it through a weak
 * reference so a destroyed service just drops them. The stopped flag set and read here is shared
 * with the command receiver and the stop-self handler: true means playback was halted by a
 * transient focus loss and should resume when focus returns.
 */
package com.welvozo.nas;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

class AudioFocusHandler extends Handler {

    private final WeakReference serviceRef;

    public AudioFocusHandler(MusicService musicservice) {
        super();

        serviceRef = new WeakReference(musicservice);
    }

    @Override
    public void handleMessage(Message msg) {

        MusicService mService = (MusicService)serviceRef.get();
        if(mService != null)
        {
            switch (msg.what)
            {
                case 0:
                    // release the wake lock
                    mService.wakeLock.release();
                    break;
                case 1:
                    // audio focus change; arg1 carries the focus change code
                    switch (msg.arg1)
                    {
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            // Remember that music was playing so a later gain resumes it; if it
                            // was already paused the flag is left as it was.
                            if(mService.isPlaying())
                                mService.stopped = true;
                            mService.pauseState();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            // A permanent loss clears the flag, so a later gain will not restart
                            // playback by itself.
                            mService.stopped = false;
                            mService.pauseState();
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:
                            // Example: a transient loss while playing sets stopped true; on gain
                            // isPlaying is false, so volume goes back to full and playback
                            // resumes.
                            if(!mService.isPlaying() && mService.stopped)
                            {
                                mService.stopped = false;
                                mService.player.setVolume(1.0f);
                                mService.resumePlayer();
                            }
                            break;
                        default:
                            // Any other focus code only logs and leaves playback as it is.
                            Log.e("MusicService", "Unknown audio focus change code");
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
