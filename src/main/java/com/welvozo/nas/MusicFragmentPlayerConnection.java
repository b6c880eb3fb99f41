/*
 * Service connection that keeps the ItemListFragment's remoteService and remoteBound2 in step with
 * the binding: on connect it stores the service from the ServiceBinder, and on disconnect it
 * clears both.
 */
package com.welvozo.nas;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class MusicFragmentPlayerConnection implements ServiceConnection
{
    final ItemListFragment fragment;

    MusicFragmentPlayerConnection(ItemListFragment frag)
    {
        this.fragment = frag;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        fragment.remoteBound2 = true;
        // The binder must be a ServiceBinder, or this cast throws.
        fragment.remoteService = ((ServiceBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0)
    {
        fragment.remoteBound2 = false;
        fragment.remoteService = null;
    }
}
