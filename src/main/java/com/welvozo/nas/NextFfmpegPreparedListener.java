/*
 * Runs when the FFmpeg player preloading the next track is ready, and decides whether to switch to
 * it. If an error raised errorPending, it plays the next track at once and clears the flag.
 * Otherwise it sets loadingCancelled. If the completion, ffmpeg or ffmpeg-next pending flag is
 * set, it fires the current player's completion handler by hand, choosing MediaPlayer or FFmpeg by
 * MusicService.started, then clears the two ffmpeg flags.
 */
package com.welvozo.nas;

import wseemann.media.FFmpegMediaPlayer;

class NextFfmpegPreparedListener implements FFmpegMediaPlayer.OnPreparedListener {

    final MultiPlayer player;

    NextFfmpegPreparedListener(MultiPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(FFmpegMediaPlayer ffmpegMediaPlayer) {
        // Set first, so either branch runs with preparation already marked done.
        MusicService.prepared = true;
        if (MusicService.errorPending){
            player.playNextMusic();
            MusicService.errorPending = false;
            MusicService.loadingCancelled = false;
        }else {
            MusicService.loadingCancelled = true;
            System.out.println("ffmpeg prepared next");
            // completionPending is read here but not cleared; only the two ffmpeg flags are reset
            // below.
            if (MusicService.completionPending || MusicService.ffmpegPending || MusicService.ffmpegNextPending) {
                if (MusicService.started) {
                    // The null checks skip the manual completion when that engine's current player
                    // has not been created.
                    if (player.mediaPlayer != null) {
                        player.mediaPlayer.onCompletion(player.mediaPlayer);
                    }
                } else {
                    try {
                        if (player.ffmpegPlayer != null) {
                            player.ffmpegPlayer.onCompletion(player.ffmpegPlayer);
                        }
                    } catch (Error er) {
                        System.out.println("got " + er + " when try to use current FFmpegPlayer's instance in FFmpegMediaPlayer.OnPreparedListener's onError function in MultiPlayer class.");
                    } catch (Exception e) {
                        System.out.println("got " + e + " occured when playing music through ffmpeg player in FFmpegMediaPlayer.OnPreparedListener's onError function in MusicService.java");
                    }
                }
                player.service.broadcastState("com.welvozo.nas.loading_cancel");
                MusicService.ffmpegPending = false;
                MusicService.ffmpegNextPending = false;
            }
        }
    }
}
