/*
 * Handles errors from the MediaPlayer that prepares the next track. The NAS is probed only outside
 * favorite mode; if it is unreachable, playback stops with error 503. An extra of
 * Integer.MIN_VALUE marks the upcoming entry broken when no external renderer is in control. For a
 * positive nextPlayIndex, it then asks the service for the next track, first making that index
 * current if the current player is idle.
 */
package com.welvozo.nas;

import android.media.MediaPlayer;
import android.os.SystemClock;

import com.welvozo.net.HttpConnection;
import com.welvozo.util.AppSession;
import com.welvozo.util.MusicItem;
import com.welvozo.util.RendererManager;

class NextMediaPlayerErrorListener implements MediaPlayer.OnErrorListener {

    final MultiPlayer player;

    NextMediaPlayerErrorListener(MultiPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        MusicService.prepared = true;
        boolean nasOnline = false;
        try {
            // In favorite mode no probe is made and nasOnline stays false, but the favorite check
            // below keeps that from stopping playback.
            if (!player.service.isFavorite()) {
                nasOnline = HttpConnection.isNasOnline(AppSession.getInstance().getNasAddress());
            }
        } catch (Exception e) {
            if (!player.service.isFavorite()) {
                GlobalStateApplication.setErrorCode(503);
                player.service.stopPlayback();
            }
        }
        if (!nasOnline && !player.service.isFavorite()) {
            GlobalStateApplication.setErrorCode(503);
            player.service.stopPlayback();
            System.out.println("network got problem!");
        }else if (extra == Integer.MIN_VALUE){
            // Sets the shared shuffleMode and pausedByUser flags, the same pair PlayNextTask sets
            // before it skips.
            MusicService.shuffleMode = true;
            MusicService.pausedByUser = true;
            if (RendererManager.getInstance().getCurrentController() == null && MusicService.nextPlayIndex < player.service.playlist.size()) {
                ((MusicItem) player.service.playlist.get(MusicService.nextPlayIndex)).broken = true;
                player.service.broadcastState("com.welvozo.nas.playlistchanged");
            }
            if (MusicService.nextPlayIndex > 0){
                if (player.mediaPlayer != null) {
                    if (!player.mediaPlayer.isPlaying()) {
                        player.service.currentIndex = MusicService.nextPlayIndex;
                        // Blocks the calling thread for 100 ms after the index moves and before
                        // the next track is loaded.
                        SystemClock.sleep(100);
                        player.service.setNextMusic();
                        player.service.broadcastState("com.mirtastar.nas.playstatechanged");
                    }else {
                        player.service.setNextMusic();
                    }
                }else {
                    player.service.setNextMusic();
                }
            }
        }
        return false;
    }
}
