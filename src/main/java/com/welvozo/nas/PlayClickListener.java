/*
 * Click handler that advances to the next track, on the local music service when no renderer
 * controller is set and on the remote service otherwise. It clears userPlay first and ignores any
 * RemoteException.
 */
package com.welvozo.nas;

import android.os.RemoteException;
import android.view.View;

import com.welvozo.util.RendererManager;

class PlayClickListener implements View.OnClickListener {
    final MusicPlayActivity activity;

    PlayClickListener(MusicPlayActivity musicPlayActivity) {
        activity = musicPlayActivity;
    }

    @Override
    public void onClick(View view) {
        try {
            activity.userPlay = false;

            // If the service matching the current mode is not bound, the click does nothing beyond
            // clearing userPlay.
            if (RendererManager.getInstance().getCurrentController() == null && activity.musicService != null) {
                activity.musicService.next();
            } else if (RendererManager.getInstance().getCurrentController() != null && activity.remoteService != null) {
                activity.remoteService.playNext();
            }
        } catch (RemoteException remoteE) {
        }
    }
}
