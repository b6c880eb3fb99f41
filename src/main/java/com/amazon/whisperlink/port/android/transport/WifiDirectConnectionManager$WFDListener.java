package com.amazon.whisperlink.port.android.transport;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;

/**
 * Told by WifiDirectConnectionManager of changes in the Wi-Fi Direct state.
 */
public interface WifiDirectConnectionManager$WFDListener {
	void connected(boolean connected, String interfaceName);

	void deviceUpdated(WifiP2pDevice device);

	void peersAvailable(WifiP2pDeviceList peers);

	void setEnabled(boolean enabled);
}
