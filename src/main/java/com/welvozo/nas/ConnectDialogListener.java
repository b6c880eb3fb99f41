/*
 * Dialog OK handler that moves the music player from a remote renderer back to local playback. It
 * clears repeat and the current controller, shows the pending message and stops the remote
 * service. It then resets the main renderer, starts the local music service and reruns the
 * activity's create, start and resume callbacks with the saved state. Last, it unbinds each
 * service that is still bound and releases the remote player.
 */
package com.welvozo.nas;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.welvozo.util.NowPlayingState;
import com.welvozo.util.RendererManager;

class ConnectDialogListener implements DialogInterface.OnClickListener {
    final MusicPlayActivity activity;

    ConnectDialogListener(MusicPlayActivity musicPlayActivity) {
        activity = musicPlayActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d("Line564", "OK");
        NowPlayingState.getInstance().setRepeat(false);
        RendererManager.getInstance().setCurrentController(null);

        activity.showMessage(activity.pendingMessage);

        activity.remoteService.setPlaying(false);
        MainActivity.mainInstance.resetRenderer();
        Intent intent = new Intent(activity, MusicService.class);
        activity.startService(intent);
        activity.onCreate(activity.savedState);
        activity.onStart();
        activity.onResume();

        if (activity.localBound) {
            activity.unbindService(activity.musicServiceConnection);
            activity.localBound = false;
        }

        if (activity.remoteBound) {
            activity.unbindService(activity.remoteServiceConnection);
            activity.remoteBound = false;
        }

        activity.remoteService.releasePlayer();
    }
}
