package com.welvozo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Restarts instant upload when the network changes or the settings are saved (the latter first
 * reloads the Wi-Fi-only setting). InstantUploadManager.startNextUpload decides whether the
 * network allows an upload.
 */
class NetworkChangeReceiver extends BroadcastReceiver {
	final InstantUploadManager manager;

	NetworkChangeReceiver(InstantUploadManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.welvozo.nas.settings.change".equals(intent.getAction()))
			manager.loadSettings(AppSession.getInstance().getMacAddress());
		manager.resumeUploads();
	}
}
