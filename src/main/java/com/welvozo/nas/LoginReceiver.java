package com.welvozo.nas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the download task list when the login broadcast arrives.
 */
class LoginReceiver extends BroadcastReceiver {
	final DownloadTaskFragment fragment;

	LoginReceiver(DownloadTaskFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		fragment.refreshView();
	}
}
