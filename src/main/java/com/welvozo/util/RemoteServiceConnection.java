/*
 * Binding callback for the remote-control service. On connect it casts the binder to ServiceBinder
 * and stores its service in the dialog as bound. On disconnect it clears both.
 */
package com.welvozo.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.welvozo.nas.ServiceBinder;

class RemoteServiceConnection implements ServiceConnection
{
    final RendererDialog dialog;

	RemoteServiceConnection(RendererDialog dialog)
    {
		this.dialog = dialog;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		this.dialog.remoteBound = true;
		this.dialog.remoteService = ((ServiceBinder) service).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		this.dialog.remoteBound = false;
		this.dialog.remoteService = null;
	}
}
