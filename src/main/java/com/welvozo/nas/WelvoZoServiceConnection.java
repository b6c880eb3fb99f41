/*
 * Service connection that stores the player interface from the binder in the WelvoZoActivity's
 * connectionListener and sets pendingCheck on connect; a disconnect clears the interface and
 * resets the flag to false.
 */
package com.welvozo.nas;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Connection listener */
class WelvoZoServiceConnection implements ServiceConnection
{
    final WelvoZoActivity activity;

    WelvoZoServiceConnection(WelvoZoActivity act)
    {
        this.activity  = act;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.connectionListener = MusicPlayServiceStub.asInterface(binder);

        activity.pendingCheck = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        activity.connectionListener  = null;

        activity.pendingCheck = false;
    }
}
