/*
 * Wires the music player screen to the local playback service once binding completes: it stores
 * the service interface, hooks up the buttons, loads the playlist and current index, refreshes the
 * display and starts progress updates; disconnecting clears the interface and the bound flag.
 */
package com.welvozo.nas;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.welvozo.util.NowPlayingState;

class LocalServiceConnection implements ServiceConnection {
    final MusicPlayActivity activity;

    LocalServiceConnection(MusicPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        activity.musicService = MusicPlayServiceStub.asInterface(binder);
        activity.bindButtonListeners();
        // Any exception here skips the remaining refresh steps and is only printed; localBound is
        // still set afterwards.
        try
        {
            activity.loadViewMode();
            activity.updateSongList(activity.musicService.getPlaylist());
            if(activity.adapter != null){
                activity.adapter.notifyDataSetChanged();
            }
            // finish() does not return from this method, so the steps below still run on an empty
            // playlist.
            if(activity.playlist == null || activity.playlist.size() <= 0){
                activity.finish();
            }

            activity.currentIndex = NowPlayingState.getInstance().getIndex();
            activity.updateControls();
            activity.updatePlayerInfo();
            activity.scheduleUpdate(activity.refreshProgress());
        }
        catch(Exception localRemoteException)
        {
            System.out.println("error " + localRemoteException + " orrucred in onServiceConnected");
        }
        activity.localBound = true;
        System.out.println("serviceConnected musicservice");
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        activity.musicService = null;
        activity.localBound = false;
        System.out.println("onServiceDisconnected");
    }
}
