/*
 * Receives bind callbacks for the remote control service and mirrors them on SecondTabFragment.
 * Connecting sets serviceBound and stores the service taken from the binder; disconnecting clears
 * both.
 */
package com.welvozo.nas;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class PhotoServiceConnection implements ServiceConnection {
	final SecondTabFragment photoFragment;

	PhotoServiceConnection(final SecondTabFragment nasInstance) {
		photoFragment = nasInstance;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		photoFragment.serviceBound = true;
		// The binder must be a ServiceBinder or the cast throws.
		ServiceBinder binder = (ServiceBinder) service;
		photoFragment.remoteService = binder.getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		photoFragment.serviceBound = false;
		photoFragment.remoteService = null;
	}

}
