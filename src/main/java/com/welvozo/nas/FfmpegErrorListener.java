/*
 * Handles errors raised by the current FFmpeg player. It first probes whether the NAS answers. If
 * it does not and the service is not in favorite mode, playback stops with error code 503 and a
 * loading-cancel broadcast. Otherwise, for an error other than -38 whose extra is 0, the upcoming
 * playlist entry is marked broken and the service moves on to the next track. In every case the
 * error is logged and false is returned.
 */
package com.welvozo.nas;

import com.welvozo.net.HttpConnection;
import com.welvozo.util.AppSession;
import com.welvozo.util.MusicItem;
import com.welvozo.util.RendererManager;

import wseemann.media.FFmpegMediaPlayer;

class FfmpegErrorListener implements FFmpegMediaPlayer.OnErrorListener {

    final MultiPlayer player;

    FfmpegErrorListener(MultiPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onError(FFmpegMediaPlayer ffmpegMediaPlayer, int what, int extra) {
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
            player.service.broadcastState("com.welvozo.nas.loading_cancel");
            System.out.println("network got problem!");
        }else if (what != -38 && extra == 0){
            // Raised before advancing so that the next-player prepared listeners start the
            // following track as soon as it is ready.
            MusicService.errorPending = true;
            // The entry is marked only when no external renderer controller is active and
            // nextPlayIndex lies inside the playlist; for example, index 5 with 5 items skips the
            // marking.
            if (RendererManager.getInstance().getCurrentController() == null && MusicService.nextPlayIndex < player.service.playlist.size()) {
                ((MusicItem) player.service.playlist.get(MusicService.nextPlayIndex)).broken = true;
                player.service.broadcastState("com.welvozo.nas.playlistchanged");
            }
            player.service.setNextMusic();
            player.service.broadcastState("com.mirtastar.nas.playstatechanged");
        }
        System.out.println("ffmpeg player error" + "(" + what + ","
                + extra + ")");
        return false;
    }
}
