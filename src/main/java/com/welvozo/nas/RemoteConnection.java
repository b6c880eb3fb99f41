/*
 * Stores the remote-control service in the fragment's remoteControl2 field by casting the binder
 * to ServiceBinder and calling getService, so the binder must be that type; disconnect resets the
 * field to null.
 */
package com.welvozo.nas;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class RemoteConnection implements ServiceConnection {
    final FirstTabFragment fragment;

    RemoteConnection(FirstTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        fragment.remoteControl2 = ((ServiceBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        fragment.remoteControl2 = null;
    }
}
