/* Stand-in for the missing WhisperLink core interface Explorer: a discovery mechanism (mDNS, Wi-Fi Direct...). */
package com.amazon.whisperlink.internal;

public interface Explorer {
	void onNetworkConnected(String network);

	void onNetworkDisconnected(String network);

	void stop(boolean force);
}
