/* Stand-in for the missing WhisperLink core class TransportOptions: where and how to open a transport. */
package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.service.Route;

public class TransportOptions {
	private final Route connInfo;
	private final int connectTimeout;
	private final int readTimeout;

	public TransportOptions(Route connInfo, int connectTimeout, int readTimeout) {
		this.connInfo = connInfo;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	public Route getConnInfo() { return connInfo; }
	public int getConnectTimeout() { return connectTimeout; }
	public int getReadTimeout() { return readTimeout; }
}
