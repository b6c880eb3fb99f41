/*
 * Tracks the service binding. On connect it marks the activity connected and stores the binder's
 * service in the static MainActivity.serviceInstance, and on disconnect it clears both.
 */
package com.welvozo.nas;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class MainServiceConnection2 implements ServiceConnection {
	
	final MainActivity activity;
	
	MainServiceConnection2( MainActivity activity ){
		
		this.activity = activity;
	}
	
	public void onServiceConnected(ComponentName component,
			IBinder binder) {
		
		activity.connected = true;
		// The binder must be a ServiceBinder, or this cast throws ClassCastException.
		MainActivity.serviceInstance = ((ServiceBinder)binder).getService();

	}

	
	public void onServiceDisconnected(ComponentName component) {
		
		activity.connected = false;
		MainActivity.serviceInstance = null;
	}

}
