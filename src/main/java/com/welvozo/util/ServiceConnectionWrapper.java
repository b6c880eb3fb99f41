/*
 * Sits between Android service binding and an optional delegate connection. On connect it stores
 * the binder as the shared player in NowPlayingBar and then forwards the call. On disconnect it
 * forwards first and then clears the player, so click listeners stop calling it.
 */
package com.welvozo.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.welvozo.nas.MusicPlayServiceStub;

class ServiceConnectionWrapper implements ServiceConnection {
	ServiceConnection delegate;

	ServiceConnectionWrapper(ServiceConnection delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The player is set before the delegate runs, so the delegate can use it right away.
		NowPlayingBar.player = MusicPlayServiceStub.asInterface(service);
		if (delegate != null) {
			delegate.onServiceConnected(name, service);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		if (delegate != null) {
			delegate.onServiceDisconnected(name);
		}
		// Clearing the player after the delegate lets the delegate still reach it during cleanup.
		NowPlayingBar.player = null;
	}
}
