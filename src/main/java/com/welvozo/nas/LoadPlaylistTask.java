/*
 * Fetches one page of playlist titles on a background thread and merges it into the service on the
 * main thread. The background step queries by the service's playlist source and name. The post
 * step parses the JSON into items, appends them, advances cachedCount and broadcasts the change.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.util.ContentMode;
import com.welvozo.util.JsonParser;
import com.welvozo.util.MusicItem;
import com.welvozo.util.NowPlayingBar;

import java.util.List;

class LoadPlaylistTask extends AsyncTask<Integer, Integer, String> {
    final MusicService service;
    int offset = 0;
    int count = 0;

    LoadPlaylistTask(MusicService service) {
        this.service = service;
    }

    /**
     * offsets must hold at least two values, the start offset and then the page size.
     */
    protected String loadPage(Integer[] offsets) {
        offset = offsets[0];
        count = offsets[1];
        String result = NowPlayingBar.queryTitleByType(service.playlistSource, offset, count, service.playlistName);
        return result;
    }

    protected void applyPage(String playlist) {
        if (!playlist.equals("")) {
            List<MusicItem> items = JsonParser.parseMusicAlbums(playlist, ContentMode.ITEM_ONLY);
            service.addAllItems(items);
        }
        // Advanced by the requested count even when the page is empty; for example, a call with
        // (40, 20) moves cachedCount by 20 whatever came back.
        service.cachedCount += count;
        service.reportProgress();
        service.broadcastState("com.welvozo.nas.playlistchanged");
    }

    @Override
    protected String doInBackground(Integer... offsets) {
        return loadPage(offsets);
    }

    @Override
    protected void onPostExecute(String playlist) {
        applyPage(playlist);
    }
}
