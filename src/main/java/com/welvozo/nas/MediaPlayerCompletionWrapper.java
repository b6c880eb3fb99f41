/*
 * Registers itself as the player's completion listener in the constructor; the overridden setter
 * only stores the caller's listener, which each completion reaches with this wrapper as the
 * player, and with none set completions are dropped.
 */
package com.welvozo.nas;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

class MediaPlayerCompletionWrapper
        extends MediaPlayer
        implements OnCompletionListener
{
    private OnCompletionListener listener;

    public MediaPlayerCompletionWrapper()
    {
        super.setOnCompletionListener(this);
    }

    public void onCompletion(MediaPlayer mp)
    {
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
