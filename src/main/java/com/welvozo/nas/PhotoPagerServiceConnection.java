/*
 * Publishes the bound photo service to the pager. remoteService and serviceBound are set on
 * connect and cleared on disconnect, and the exit listener and broadcast receiver check them
 * before using the service.
 */
package com.welvozo.nas;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

class PhotoPagerServiceConnection implements ServiceConnection {
	final PhotoPagerActivity pager;
	PhotoPagerServiceConnection(PhotoPagerActivity photoPagerActivity) {
		pager = photoPagerActivity;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		pager.serviceBound = true;
		// The binder must be a ServiceBinder, or this cast throws.
		pager.remoteService = ((ServiceBinder) service).getService();
		Log.d("ExamplePhotoPager", "con");
	}
	@Override
	public void onServiceDisconnected(ComponentName name) {
		pager.serviceBound = false;
		pager.remoteService = null;
		Log.d("ExamplePhotoPager", "not close");
	}
}
