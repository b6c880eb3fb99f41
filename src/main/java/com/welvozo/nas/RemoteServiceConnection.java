/*
 * Wires the music player screen to the remote playback service when binding completes, with the
 * same refresh sequence as the local connection but no exception handling, so any failure
 * propagates to the caller.
 */
package com.welvozo.nas;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.welvozo.util.NowPlayingState;

class RemoteServiceConnection implements ServiceConnection {
    final MusicPlayActivity activity;

    RemoteServiceConnection(MusicPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        activity.remoteBound = true;

        // The cast only works when the binder is a ServiceBinder, which holds for a service in the
        // same process.
        activity.remoteService = ((ServiceBinder)service).getService();

        activity.bindButtonListeners();

        activity.currentIndex = NowPlayingState.getInstance().getIndex();
        activity.loadViewMode();
        activity.updateSongList(activity.remoteService.getPlaylist());
        // finish() does not end this method; the updates below still run.
        if(activity.playlist == null || activity.playlist.size() <= 0){
            activity.finish();
        }

        activity.updateControls();
        activity.updatePlayerInfo();
        activity.scheduleUpdate(activity.refreshProgress());
        Log.d("MusicPlayerActivity", "remote con");
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        activity.remoteBound = false;
        activity.remoteService = null;
        Log.d("MusicPlayerActivity", "not close");
    }
}
