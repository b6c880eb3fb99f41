/*
 * Item click handler for the music player's song list that plays the tapped song. The playlist
 * index comes from the music_item_id TextView in the clicked row, not from the adapter position.
 * The offset is reset to 0, and the index goes to the local service when no renderer controller is
 * set or to the remote service otherwise.
 */
package com.welvozo.nas;

import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welvozo.util.NowPlayingState;
import com.welvozo.util.RendererManager;
import com.zyxel.zCloud.R;

class SongItemClickListener implements AdapterView.OnItemClickListener {
    final MusicPlayActivity activity;

    SongItemClickListener(MusicPlayActivity musicPlayActivity) {
        activity = musicPlayActivity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long rowId) {
        // The row's id text must parse as an integer, since Integer.parseInt throws on anything
        // else.
        int idForSong = Integer.parseInt(((TextView) view.findViewById(R.id.music_item_id)).getText().toString());

        try {
            if (RendererManager.getInstance().getCurrentController() == null && activity.musicService != null) {
                NowPlayingState.getInstance().setOffset(0);
                activity.musicService.setPlaybackIndex(idForSong);
            } else if (RendererManager.getInstance().getCurrentController() != null && activity.remoteService != null) {
                NowPlayingState.getInstance().setOffset(0);
                activity.remoteService.playItemAt(idForSong);
            }
        } catch (RemoteException remoteE) {
            remoteE.printStackTrace();
            activity.showToast(R.string.media_load_fail);
        }
    }
}
