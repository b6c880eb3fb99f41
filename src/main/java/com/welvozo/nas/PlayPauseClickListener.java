/*
 * Click handler that steps back to the previous track, on the local music service when no renderer
 * controller is set and on the remote service otherwise. A missing service or a RemoteException
 * makes the click do nothing.
 */
package com.welvozo.nas;

import android.os.RemoteException;
import android.view.View;

import com.welvozo.util.RendererManager;

class PlayPauseClickListener implements View.OnClickListener {
    final MusicPlayActivity activity;

    PlayPauseClickListener(MusicPlayActivity musicPlayActivity) {
        activity = musicPlayActivity;
    }

    @Override
    public void onClick(View view) {
        try {
            if (RendererManager.getInstance().getCurrentController() == null){
            	if (activity.musicService != null)
            		activity.musicService.previous();
            } else {
            	if (activity.remoteService != null)
            		activity.remoteService.playPrevious();
            }
        } catch (RemoteException remoteE) {
        }
    }
}
