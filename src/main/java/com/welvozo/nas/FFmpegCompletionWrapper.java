/*
 * Registers itself as the player's completion listener in the constructor, so the overridden
 * setter just stores the caller's listener; each completion sleeps 50 ms on the calling thread,
 * then reaches that listener with this wrapper as the player, or is dropped if none is set.
 */
package com.welvozo.nas;

import android.os.SystemClock;

import wseemann.media.FFmpegMediaPlayer;
import wseemann.media.FFmpegMediaPlayer.OnCompletionListener;

class FFmpegCompletionWrapper
        extends FFmpegMediaPlayer
        implements OnCompletionListener
{
    private OnCompletionListener listener;

    public FFmpegCompletionWrapper()
    {
        super.setOnCompletionListener(this);
    }

    public void onCompletion(FFmpegMediaPlayer mp)
    {
        // Short pause before passing the completion on to the listener.
        SystemClock.sleep(50);
        if (listener != null)
        {
            listener.onCompletion(this);
        }
    }

    public void setOnCompletionListener(OnCompletionListener aListener)
    {
        listener = aListener;
    }
}
