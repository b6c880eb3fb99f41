/*
 * Keeps the activity's music service handle in step with the binding: set from the binder on
 * connect and cleared to null on disconnect, so callers must check for null.
 */
package com.welvozo.nas;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class MainServiceConnection implements ServiceConnection {
	final MainActivity activity;

	MainServiceConnection(MainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public void onServiceConnected(ComponentName componentName,
			IBinder ibinder) {
		activity.musicService = MusicPlayServiceStub.asInterface(ibinder);
	}

	@Override
	public void onServiceDisconnected(ComponentName componentname) {
		activity.musicService = null;
	}
}
