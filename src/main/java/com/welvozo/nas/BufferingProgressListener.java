/*
 * Forwards FFmpeg buffering updates to the playback service by writing each reported value into
 * the service's shared position field.
 */
package com.welvozo.nas;

import wseemann.media.FFmpegMediaPlayer;

class BufferingProgressListener implements FFmpegMediaPlayer.OnBufferingUpdateListener {

    final MultiPlayer player;

    BufferingProgressListener(MultiPlayer player) {
        this.player = player;
    }

    @Override
    public void onBufferingUpdate(FFmpegMediaPlayer ffmpegMediaPlayer, int i) {
        player.service.position = i;
    }
}
