/*
 * Reloads the photo listing on a sync broadcast, but only while the photo page is the current one.
 * The sticky broadcast is removed either way, so it is not delivered again.
 */
package com.welvozo.nas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvozo.util.BroadcastActions;

class PhotoSyncReceiver extends BroadcastReceiver 
{
	final NasFileBrowser photoFragment;

	PhotoSyncReceiver(NasFileBrowser owner) {
		this.photoFragment = owner;
	}

	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(BroadcastActions.ACTION_SYNC) && photoFragment.app.getDevice().equals(PageType.PhotoFragment)){
			photoFragment.reload();
		}
		context.removeStickyBroadcast(intent);
	}

}
