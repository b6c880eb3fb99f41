/*
 * Refreshes the video list when a refresh broadcast arrives while the video page is showing.
 */
package com.welvozo.nas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvozo.util.BroadcastActions;

class StickyBroadcastReceiver extends BroadcastReceiver
{
	final MediaListFragment fragment;

	StickyBroadcastReceiver(MediaListFragment mediaListFragment)
	{
		super();
		fragment = mediaListFragment;
	}

	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals(BroadcastActions.ACTION_REFRESH))
		{
			if (fragment.app.getCurrentPage().equals(PageType.VideoFragment))
				fragment.refreshList();
		}
		// Each received intent, refresh or not, is removed as a sticky broadcast, so later
		// registrations do not receive it again.
		context.removeStickyBroadcast(intent);
	}
}
