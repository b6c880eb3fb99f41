/*
 * Turns the music service binder into an interface through MusicPlayServiceStub.asInterface and
 * stores it in the fragment's playbackService field, setting the field back to null when the
 * connection drops.
 */
package com.welvozo.nas;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class PlaybackConnection implements ServiceConnection {
    final FirstTabFragment fragment;

    PlaybackConnection(FirstTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        fragment.playbackService = MusicPlayServiceStub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        fragment.playbackService = null;
    }
}
