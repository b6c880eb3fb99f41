/*
 * Runs when the MediaPlayer preloading the next track is ready. A pending error makes it play the
 * next track at once and clear the error flag. Otherwise it sets loadingCancelled. Only when
 * nextPending is set does it raise completionPending and fire the current player's completion
 * handler, so that playback moves onto the prepared track, and then clear nextPending.
 */
package com.welvozo.nas;

import android.media.MediaPlayer;

class NextMediaPlayerPreparedListener implements MediaPlayer.OnPreparedListener {

    final MultiPlayer player;

    NextMediaPlayerPreparedListener(MultiPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        MusicService.prepared = true;
        if (MusicService.errorPending){
            player.playNextMusic();
            MusicService.errorPending = false;
            MusicService.loadingCancelled = false;
        }else {
            MusicService.loadingCancelled = true;
            if (MusicService.nextPending) {
                // completionPending stays set after this listener returns;
                // NextFfmpegPreparedListener also reads it.
                MusicService.completionPending = true;
                if (MusicService.started) {
                    // The engine is chosen by MusicService.started, MediaPlayer when set and
                    // FFmpeg otherwise; an Error or Exception from the FFmpeg call is only logged.
                    player.mediaPlayer.onCompletion(player.mediaPlayer);
                } else {
                    try {
                        player.ffmpegPlayer.onCompletion(player.ffmpegPlayer);
                    } catch (Error er) {
                        System.out.println("got " + er + " when try to use current FFmpegPlayer's instance in MediaPlayer.OnPreparedListener's onError function in MultiPlayer class.");
                    } catch (Exception e) {
                        System.out.println("got " + e + " occured when playing music through ffmpeg player in MediaPlayer.OnPreparedListener's onError function in MusicService.java");
                    }
                }
                player.service.broadcastState("com.welvozo.nas.loading_cancel");
                MusicService.nextPending = false;
            } else {
                System.out.println("next_prepared");
            }
        }
    }
}
