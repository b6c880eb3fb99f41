/*
 * Handles refresh broadcasts for the video page: when the app's current page is
 * Downloaded_VideoFragment, it calls the fragment's showDeviceDisconnectedDialog. Every received
 * intent, whatever its action, is then removed as a sticky broadcast.
 */
package com.welvozo.nas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvozo.util.BroadcastActions;

class VideoFragmentReceiver extends BroadcastReceiver {
	final AppContext fragment;
	
	VideoFragmentReceiver(AppContext fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(BroadcastActions.REFRESH_ACTION)) {
			if (this.fragment.app.getDevice().equals(PageType.Downloaded_VideoFragment)) {
				this.fragment.showDeviceDisconnectedDialog();
			}
		}
		
		context.removeStickyBroadcast(intent);
	}
}
