/*
 * When the current FFmpeg player finishes preparing, starts playback through the service and tells
 * listeners that the play button can be enabled again.
 */
package com.welvozo.nas;

import wseemann.media.FFmpegMediaPlayer;

class FfmpegPreparedListener implements FFmpegMediaPlayer.OnPreparedListener {

    final MultiPlayer player;

    FfmpegPreparedListener(MultiPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(FFmpegMediaPlayer ffmpegMediaPlayer) {
        player.service.playFromCommand();
        player.service.broadcastState("com.welvozo.nas.play_btn_enable");
        System.out.println("ffmpeg player play!");
    }
}
