/*
 * Service connection that converts the binder with MusicPlayServiceStub.asInterface and publishes
 * it in BaseFragment's static musicService field, shared by every BaseFragment and
 * RemoteFragmentReceiver; a disconnect sets it to null.
 */
package com.welvozo.nas;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class RemoteFragmentMusicConnection implements ServiceConnection
{
    final BaseFragment fragment;

    RemoteFragmentMusicConnection(BaseFragment frag)
    {
        this.fragment = frag;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        BaseFragment.musicService = MusicPlayServiceStub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0)
    {
        BaseFragment.musicService = null;
    }
}
