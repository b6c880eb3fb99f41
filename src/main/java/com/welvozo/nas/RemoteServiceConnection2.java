/*
 * Stores the bound service and a bound flag in the photo fragment when the connection is made, and
 * clears both when it drops. NasFileBrowser.onDestroy unbinds only while the flag is set.
 */
package com.welvozo.nas;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class RemoteServiceConnection2 implements ServiceConnection{
	final NasFileBrowser photoFragment;

	RemoteServiceConnection2(NasFileBrowser owner) {
		this.photoFragment = owner;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		photoFragment.serviceBound = true;
		photoFragment.remoteService = ((ServiceBinder)binder).getService();			

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		photoFragment.serviceBound = false;
		photoFragment.remoteService = null;
	}

}
