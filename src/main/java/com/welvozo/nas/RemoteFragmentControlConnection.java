/*
 * Service connection that casts the binder to ServiceBinder and stores its service in
 * BaseFragment's remoteControl field; a disconnect leaves that field as it was.
 */
package com.welvozo.nas;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class RemoteFragmentControlConnection implements ServiceConnection
{
    final BaseFragment fragment;

    RemoteFragmentControlConnection(BaseFragment frag)
    {
        this.fragment = frag;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        fragment.remoteControl = ((ServiceBinder) service).getService();

    }

    @Override
    public void onServiceDisconnected(ComponentName arg0)
    {

    }
}
