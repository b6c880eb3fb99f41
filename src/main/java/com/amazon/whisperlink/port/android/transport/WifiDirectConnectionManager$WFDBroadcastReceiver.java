package com.amazon.whisperlink.port.android.transport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the Wi-Fi P2P broadcasts to the connection manager.
 */
class WifiDirectConnectionManager$WFDBroadcastReceiver extends BroadcastReceiver {
	private final WifiDirectConnectionManager manager;

	WifiDirectConnectionManager$WFDBroadcastReceiver(WifiDirectConnectionManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		manager.handleBroadcast(context, intent);
	}
}
