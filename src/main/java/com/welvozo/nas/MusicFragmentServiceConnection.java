/*
 * Service connection that converts the bound binder into the player interface with
 * MusicPlayServiceStub.asInterface and stores it in the ItemListFragment's playerService, clearing
 * it to null on disconnect.
 */
package com.welvozo.nas;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class MusicFragmentServiceConnection implements ServiceConnection
{
    final ItemListFragment fragment;

    MusicFragmentServiceConnection(ItemListFragment frag)
    {
        this.fragment = frag;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        fragment.playerService = MusicPlayServiceStub.asInterface(service);

    }

    @Override
    public void onServiceDisconnected(ComponentName arg0)
    {
        fragment.playerService = null;
    }
}
