/*
 * Refreshes the downloaded music list when a transfer-completed broadcast arrives while that page
 * is current. It then removes the sticky broadcast whatever its action, so later registrations do
 * not receive it again.
 */
package com.welvozo.nas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvozo.util.BroadcastActions;

class DownloadMusicReceiver extends BroadcastReceiver {
	final FirstTabFragment fragment;

	DownloadMusicReceiver(final FirstTabFragment fragInstance) {
		fragment = fragInstance;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (intent.getAction().equals(BroadcastActions.TRANSFER_COMPLETED))
				if (fragment.appState.getCurrentPage().equals(PageType.Downloaded_MusicFragment))
					fragment.refreshList();

		context.removeStickyBroadcast(intent);
	}
}
