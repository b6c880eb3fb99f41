/*
 * Binding callback for the music service. On connect it stores the service interface in the owning
 * dialog and marks it bound. On disconnect it clears both.
 */
package com.welvozo.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.welvozo.nas.MusicPlayServiceStub;

class MusicServiceConnection implements ServiceConnection
{
    final RendererDialog dialog;

	MusicServiceConnection(RendererDialog dialog)
    {
		this.dialog = dialog;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		this.dialog.musicBound = true;
		this.dialog.musicPlayer = MusicPlayServiceStub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		this.dialog.musicBound = false;
		this.dialog.musicPlayer = null;
	}
}
