/*
 * Marks the current playlist entry broken and advances to the next track, with the service calls
 * running on the background thread. The entry is flagged only when no external renderer controller
 * is active and currentIndex lies inside the playlist. The play-state broadcast and setNextMusic
 * run in every case. The post step only calls the AsyncTask base implementation.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.util.MusicItem;
import com.welvozo.util.RendererManager;

class MusicBrokenTask extends AsyncTask<String, String, String> {
    final MultiPlayer player;

    public MusicBrokenTask(MultiPlayer player) {
        this.player = player;
    }

    /**
     * songUrl is never read, and the method always returns null. errorPending is raised first so
     * that the next-player prepared listeners start the following track.
     */
    protected String markMusicBroken(String[] songUrl) {
        MusicService.errorPending = true;
        if (RendererManager.getInstance().getCurrentController() == null && player.service.currentIndex < player.service.playlist.size()) {
            ((MusicItem) player.service.playlist.get(player.service.currentIndex)).broken = true;
            player.service.broadcastState("com.welvozo.nas.playlistchanged");
            player.service.broadcastState("com.welvozo.nas.musicbroken");
        }
        player.service.broadcastState("com.mirtastar.nas.playstatechanged");
        player.service.setNextMusic();
        return null;
    }

    protected void onBrokenResult(String result){
        super.onPostExecute(result);
    }

    @Override
    protected String doInBackground(String... params) {
        return markMusicBroken(params);
    }

    @Override
    protected void onPostExecute(String result){
        onBrokenResult(result);
    }
}
