/*
 * Click handler that toggles shuffle between mode 0 and mode 1 on whichever service is active,
 * then refreshes the shuffle icon. It uses the local music service when no renderer controller is
 * set and that service is bound, and the remote service when a controller is set and that service
 * is bound.
 */
package com.welvozo.nas;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.welvozo.util.RendererManager;

class RandomModeClickListener implements View.OnClickListener {
    final MusicPlayActivity activity;

    RandomModeClickListener(MusicPlayActivity musicPlayActivity) {
        activity = musicPlayActivity;
    }

    @Override
    public void onClick(View view) {
        int currentMode;
        try {
            if (RendererManager.getInstance().getCurrentController() == null && activity.musicService != null) {
                currentMode = activity.musicService.getShuffleMode();
            } else if (RendererManager.getInstance().getCurrentController() != null && activity.remoteService != null) {
                currentMode = activity.remoteService.getPlayMode();
            } else {
                // With neither service usable, the mode is -1. That falls into the else branch but
                // sets nothing, so only the icon refresh runs.
                currentMode = -1;
            }

            // Only mode 0 switches to 1; any other value, including 1 or -1, requests 0.
            if (currentMode == 0) {
                Log.i("MusicPlayerActivity", "Change random mode to random");
                if (RendererManager.getInstance().getCurrentController() == null && activity.musicService != null) {
                    activity.musicService.setShuffleMode(1);
                } else if (RendererManager.getInstance().getCurrentController() != null && activity.remoteService != null) {
                    activity.remoteService.setPlayMode(1);
                }
            } else {
                Log.i("MusicPlayerActivity", "Change random mode to none");
                if (RendererManager.getInstance().getCurrentController() == null && activity.musicService != null) {
                    activity.musicService.setShuffleMode(0);
                } else if (RendererManager.getInstance().getCurrentController() != null && activity.remoteService != null) {
                    activity.remoteService.setPlayMode(0);
                }
            }
            activity.updateShuffleIcon();
        } catch (RemoteException remoteE) {
        }
    }
}
