/*
 * Turns the music service's command broadcasts into player actions by matching the intent action
 * against fixed strings. After any action, known or not, it re-shows the notification and
 * broadcasts a play-state change, so listeners refresh even on an unknown action. Pause-type
 * commands clear the service's stopped flag so a later audio focus gain will not restart playback
 * the user halted.
 */
package com.welvozo.nas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welvozo.util.NowPlayingBar;
import com.welvozo.util.NowPlayingState;

class ServiceCommandReceiver extends BroadcastReceiver {
    final MusicService service;

    ServiceCommandReceiver(MusicService aMusicService) {
        service= aMusicService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("MusicService", "mIntentReceiver.onReceive " + action);

        if ("com.welvozo.nas.musicservicecommand.next".equals(action))
        {
            service.playNext();
        }
        else if ("com.welvozo.nas.musicservicecommand.previous".equals(action))
        {
            // Near the start, previous goes back a track; later it restarts the current one, e.g.
            // 3000 plays the previous song while 8000 seeks to 0 and resumes.
            if (service.getBufferedPosition() < 5000)
            { // The duration for the action of push back/next
                service.playPrevious();
            } else {
                service.seekTo(0);
                service.resumePlayer();
            }
        }
        else if ("com.welvozo.nas.musicservicecommand.togglepause".equals(action))
        {
            if (service.isPlaying()) {
                service.pauseState();
                service.stopped = false;
            } else {
                service.resumePlayer();
            }
        } else if ("com.welvozo.nas.musicservicecommand.pause".equals(action))
        {
            service.pauseState();
            service.stopped = false;
        } else if ("com.welvozo.nas.musicservicecommand.play".equals(action))
        {
            service.resumePlayer();
        } else if ("com.welvozo.nas.musicservicecommand.stop".equals(action))
        {
            service.pauseState();
            service.stopped = false;
            service.seekTo(0);
        } else if ("com.welvozo.nas.notification_deleted_local_player".equals(action))
        {
            // Dismissing the notification tears down playback entirely: the playback bar, service
            // playlist and shared state are cleared, progress messages removed, and the player
            // screen told to finish if it is the current page.
            NowPlayingBar.stopPlayback();
            NowPlayingBar.hideNowPlaying();
            service.clearPlaylist();
            NowPlayingState.getInstance().clearItems();
            service.progressHandler.removeCallbacksAndMessages(null);
            if(null != service.appState)
                if(service.appState.getPageType().equals(PageType.MusicPlayActivity))
                {
                    service.broadcastState("com.mirtastar.nas.activity_finish");
                }
        }else if("com.welvozo.nas.toggle_notification".equals(action)){
            // An empty playlist removes the notification before the player screen opens; the
            // trailing showNotification call still runs afterwards.
            if(null == service.playlist ||service.playlist.size() <=0 ){
                service.cancelNotification();
            }
            service.openPlayerActivity();
        } else if("com.welvozo.nas.musicbroken".equals(action)){
            service.stopPlayback();
        } else if("com.welvozo.nas.loading".equals(action)){
            MusicService.loading = true;
            System.out.println("LOADING_OCCURED");
        } else if("com.welvozo.nas.cancel_by_btn".equals(action)){
            // Cancelling a load resets the loading and cache flags, stops, disables the play
            // button, then starts the current item again.
            MusicService.loading = false;
            service.cachedReady = false;
            service.stopPlayback();
            service.broadcastState("com.welvozo.nas.play_btn_disable");
            service.playCurrent();
            System.out.println("cancel by button !!!");
        }
        service.showNotification();
        service.broadcastState("com.mirtastar.nas.playstatechanged");
    }
}
