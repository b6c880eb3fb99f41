package com.amazon.whisperlink.port.android.transport;

/**
 * Waits for a Wi-Fi Direct connection to one peer and learns its IP address.
 */
public interface TWFDSocketFactory$ConnectedListener {
	String getMacAddress();

	void connected(String targetIpAddr);

	void connectionFailed();
}
