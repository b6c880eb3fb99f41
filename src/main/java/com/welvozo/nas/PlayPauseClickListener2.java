/*
 * Toggles playback from the play/pause button, sending the command to the local music service when
 * no renderer controller is selected and to the remote playback service when one is.
 */
package com.welvozo.nas;

import android.view.View;

import com.welvozo.util.RendererManager;

class PlayPauseClickListener2 implements View.OnClickListener {
    final MusicPlayActivity activity;

    PlayPauseClickListener2(MusicPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        try
        {

            System.out.println("play btn click:GetRemotePlayer.getInstance().getCurrentConnectingRemotePlayer():" + RendererManager.getInstance().getCurrentController() + "remoteService:" + activity.remoteService);
            // If the matching service is not connected, for example a controller is selected but
            // remoteService is null, the click does nothing.
            if((RendererManager.getInstance().getCurrentController() == null) && (activity.musicService != null))
            {
                // The current playing state picks the direction: playing pauses, anything else
                // resumes.
                if(activity.musicService.isPlaying())
                {
                    activity.musicService.pause();
                    System.out.println("mService pause");
                }
                else
                {
                    activity.musicService.resume();
                    System.out.println("mService play");
                }
            }
            else if((RendererManager.getInstance().getCurrentController() != null) && (activity.remoteService != null))
            {
                if(activity.remoteService.isPlaying())
                {
                    activity.remoteService.pausePlayback();
                    System.out.println("remote pause");
                }
                else
                {
                    activity.remoteService.playOrResume();
                    System.out.println("remote play");
                }
            }
        }
        catch(Exception e)
        {
            // Failures from either service, such as a RemoteException from the local one, are only
            // printed.
            System.out.println("error " + e + " occured in setControlPanelListener");
        }
    }
}
