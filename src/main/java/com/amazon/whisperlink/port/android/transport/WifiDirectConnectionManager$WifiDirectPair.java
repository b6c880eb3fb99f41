package com.amazon.whisperlink.port.android.transport;

import android.net.wifi.p2p.WifiP2pManager;

/**
 * The Wi-Fi P2P manager with its channel, as one value.
 */
public class WifiDirectConnectionManager$WifiDirectPair {
	public final WifiP2pManager manager;
	public final WifiP2pManager.Channel channel;

	public WifiDirectConnectionManager$WifiDirectPair(WifiP2pManager manager, WifiP2pManager.Channel channel) {
		this.manager = manager;
		this.channel = channel;
	}

	/** Both set; the channel exists only after the manager is started. */
	public boolean isValid() {
		return manager != null && channel != null;
	}

	public String toString() {
		return "WifiDirectPair(manager=" + manager + ", channel=" + channel + ")";
	}
}
