package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.util.MusicItem;
import com.welvozo.util.RendererManager;

class MusicBrokenTask extends AsyncTask<String, String, String> {
    final MultiPlayer player;

    public MusicBrokenTask(MultiPlayer multiPlayer) {
        player = multiPlayer;
    }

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

    protected void onBrokenResult(String s){
        super.onPostExecute(s);
    }

    @Override
    protected String doInBackground(String... strings) {
        return markMusicBroken(strings);
    }

    @Override
    protected void onPostExecute(String s){
        onBrokenResult(s);
    }
}
