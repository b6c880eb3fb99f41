/*
 * Handles errors from the FFmpeg player that preloads the next track. When extra is 0 and
 * nextPlayIndex is positive, it raises errorPending for the prepared listeners, marks that entry
 * broken when playing locally, and asks the service for the next track. If the current FFmpeg
 * player is not playing, the failed index becomes the current one first, so the skip starts from
 * there.
 */
package com.welvozo.nas;

import com.welvozo.util.MusicItem;
import com.welvozo.util.RendererManager;

import wseemann.media.FFmpegMediaPlayer;

class FfmpegNextErrorListener implements FFmpegMediaPlayer.OnErrorListener {

    final MultiPlayer player;

    FfmpegNextErrorListener(MultiPlayer player) {
        this.player = player;
    }

    // this listener deal with ffmpeg playback error.
    @Override
    public boolean onError(FFmpegMediaPlayer ffmpegMediaPlayer, int what, int extra) {
        // Set on every error, so the next player counts as prepared whether or not a skip follows.
        MusicService.prepared = true;
        if (extra == 0) {
            MusicService.errorPending = true;
            // A nextPlayIndex of 0 or less does nothing beyond raising the flag and logging.
            if (MusicService.nextPlayIndex > 0){
                if (RendererManager.getInstance().getCurrentController() == null && MusicService.nextPlayIndex < player.service.playlist.size()) {
                    ((MusicItem) player.service.playlist.get(MusicService.nextPlayIndex)).broken = true;
                    player.service.broadcastState("com.welvozo.nas.playlistchanged");
                }
                // Both Error and Exception from the FFmpeg calls are caught and only logged, so
                // the listener always reaches its log line and return.
                try {
                    if (!player.ffmpegPlayer.isPlaying()) {
                        player.service.currentIndex = MusicService.nextPlayIndex;
                        player.service.setNextMusic();
                        player.service.broadcastState("com.mirtastar.nas.playstatechanged");
                    }else {
                        player.service.setNextMusic();
                    }
                }catch (Error error){
                    System.out.println("got " + error + " when try to use current FFmpegPlayer's instance in FFmpegMediaPlayer's onError function in MultiPlayer class.");
                }catch (Exception e){
                    System.out.println("got:" + e + " occured when playing music through ffmpeg player in FFmpegMediaPlayer's onError function in MusicService.java");
                }
            }
        }
        System.out.println("ffmpeg next player error" + "(" + what + ","
                + extra + ")");
        return false;
    }
}
