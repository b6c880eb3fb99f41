/*
 * Handles errors from the current Android MediaPlayer. If the NAS cannot be reached and the
 * service is not in favorite mode, playback stops with error 503. An extra of Integer.MIN_VALUE
 * marks the current entry broken, when no external renderer is in control, and skips to the next
 * track. Error -38 replays the current track unchanged. Any other error sets ffmpegFallback,
 * clears started and replays, which sends later loads down the FFmpeg path.
 */
package com.welvozo.nas;

import android.media.MediaPlayer;

import com.welvozo.net.HttpConnection;
import com.welvozo.util.AppSession;
import com.welvozo.util.MusicItem;
import com.welvozo.util.RendererManager;

class MediaPlayerErrorListener implements MediaPlayer.OnErrorListener {

    final MultiPlayer player;

    MediaPlayerErrorListener(MultiPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        boolean nasOnline = false;
        try {
            nasOnline = HttpConnection.isNasOnline(AppSession.getInstance().getNasAddress());
        } catch (Exception e) {
            if (!player.service.isFavorite()) {
                GlobalStateApplication.setErrorCode(503);
                player.service.stopPlayback();
                player.service.broadcastState("com.welvozo.nas.loading_cancel");
            }
        }
        if (!nasOnline && !player.service.isFavorite()) {
            GlobalStateApplication.setErrorCode(503);
            player.service.stopPlayback();
            player.service.broadcastState("com.mirtastar.nas.playstatechanged");
            player.service.broadcastState("com.welvozo.nas.loading_cancel");
            System.out.println("network got problem!");
        } else if (extra == Integer.MIN_VALUE){
            MusicService.errorPending = true;
            if (RendererManager.getInstance().getCurrentController() == null && player.service.currentIndex < player.service.playlist.size()) {
                ((MusicItem) player.service.playlist.get(player.service.currentIndex)).broken = true;
                player.service.broadcastState("com.welvozo.nas.playlistchanged");
                player.service.broadcastState("com.welvozo.nas.musicbroken");
            }
            player.service.broadcastState("com.mirtastar.nas.playstatechanged");
            player.service.setNextMusic();
        }else if (what == -38){
            player.service.playCurrent();
        }else {
            // Both flags change before playCurrent so that the reload goes through FFmpeg rather
            // than MediaPlayer.
            MusicService.ffmpegFallback = true;
            MusicService.started = false;
            player.service.playCurrent();
            System.out.println("change to ffmpeg");
        }
        System.out.println("media player error" + "(" + what + ","
                + extra + ")");
        return false;
    }
}
