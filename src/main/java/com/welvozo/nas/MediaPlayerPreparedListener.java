/*
 * When the current MediaPlayer is prepared, starts playback only if the service's cachedReady flag
 * is set; otherwise it only broadcasts a metadata change. In either case the play button is
 * re-enabled.
 */
package com.welvozo.nas;

import android.media.MediaPlayer;

class MediaPlayerPreparedListener implements MediaPlayer.OnPreparedListener {

    final MultiPlayer player;

    MediaPlayerPreparedListener(MultiPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (player.service.cachedReady) {
            player.service.playFromCommand();
            System.out.println("media player play!");
        }else {
            player.service.broadcastState("com.welvozo.nas.metachanged");
        }
        player.service.broadcastState("com.welvozo.nas.play_btn_enable");
        System.out.println("media player prepared!");
    }
}
