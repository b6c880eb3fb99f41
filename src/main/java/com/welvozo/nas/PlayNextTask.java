/*
 * Runs the broken-next-track skip on a background thread. It sets the shuffleMode and pausedByUser
 * flags and marks the upcoming entry broken when no external renderer controller is active and the
 * index is in range. For a positive nextPlayIndex it then asks the service for the next track. The
 * steps match the Integer.MIN_VALUE branch of NextMediaPlayerErrorListener.
 */
package com.welvozo.nas;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.welvozo.util.MusicItem;
import com.welvozo.util.RendererManager;

class PlayNextTask extends AsyncTask<String, String, String> {
    final MultiPlayer player;

    public PlayNextTask(MultiPlayer player) {
        this.player = player;
    }

    /**
     * songUrl is never read, and the method always returns null.
     */
    protected String prepareNextTrack(String[] songUrl) {
        MusicService.shuffleMode = true;
        MusicService.pausedByUser = true;
        if (RendererManager.getInstance().getCurrentController() == null && MusicService.nextPlayIndex < player.service.playlist.size()) {
            ((MusicItem) player.service.playlist.get(MusicService.nextPlayIndex)).broken = true;
            player.service.broadcastState("com.welvozo.nas.playlistchanged");
        }
        // A nextPlayIndex of 0 or less skips advancing, though the flags and the broken mark above
        // still apply.
        if (MusicService.nextPlayIndex > 0) {
            if (player.mediaPlayer != null) {
                // With the current player idle, the failed index becomes current and the thread
                // sleeps 100 ms before loading the next track. While it is playing, only the next
                // track is loaded.
                if (!player.mediaPlayer.isPlaying()) {
                    player.service.currentIndex = MusicService.nextPlayIndex;
                    SystemClock.sleep(100);
                    player.service.setNextMusic();
                    player.service.broadcastState("com.mirtastar.nas.playstatechanged");
                } else {
                    player.service.setNextMusic();
                }
            } else {
                player.service.setNextMusic();
            }
        }
        return null;
    }

    protected void onPrepareResult(String result) {
        super.onPostExecute(result);
    }

    @Override
    protected String doInBackground(String... params) {
        return prepareNextTrack(params);
    }

    @Override
    protected void onPostExecute(String result) {
        onPrepareResult(result);
    }
}
