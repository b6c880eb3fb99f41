/*
 * When the service binds, the connection stores it on the activity and refills the playlist from
 * the service's video items before refreshing the controls. A disconnect only drops the reference
 * and the flag, so the list stays as last loaded.
 */
package com.welvozo.nas;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the video screen to RemoteControlService (in-process, through ServiceBinder) and fills
 * its playlist from the service.
 */
class RemoteVideoServiceConnection implements ServiceConnection {
    final RemoteVideoPlayActivity activity;

    RemoteVideoServiceConnection(RemoteVideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds only for the in-process ServiceBinder.
        activity.remoteService = ((ServiceBinder) service).getService();
        activity.isServiceBound = true;
        // Clearing first stops a rebind from appending the same videos twice.
        activity.playList.clear();
        activity.playList.addAll(activity.remoteService.getVideoItems());
        activity.playlistAdapter.notifyDataSetChanged();
        activity.updatePlayPauseButton();
        activity.refreshUi();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The activity's buttons and seek bar check for a null service, so they do nothing until
        // the next bind.
        activity.remoteService = null;
        activity.isServiceBound = false;
    }
}
