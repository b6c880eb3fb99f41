/*
 * Supplies Android local-socket transports addressed by service name. The secure variants append
 * ".secure" to the name, so secure and plain endpoints of one service use distinct socket names.
 * The transport features are created lazily with priority 0, and compareTo orders factories by
 * these features. The start and stop methods do nothing.
 */
package com.amazon.whisperlink.port.android.transport;

import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TransportFeatures;

import org.apache.a.c.c;
import org.apache.a.c.e;
import org.apache.a.c.f;

public class TLocalSocketFactory implements
		TInternalCommunicationChannelFactory {

	public static final String COMM_CHANNEL_ID = "unx";

	private static final String SECURE_ID = ".secure";

	private static final int PRIORITY = 0;

	private TransportFeatures features;

	@Override
	public c getSecureServerTransport(String serviceName, int clientTimeout)
			throws f {
		// The suffix must match the one in getSecureTransport, or a client would connect to a name
		// that no secure server listens on.
		return new TLocalServerSocket(serviceName + SECURE_ID,
				clientTimeout);
	}

	@Override
	public e getSecureTransport(String serviceName,
			int timeout) throws f {
		// This is a client socket, so it is not connected until open() is called.
		return new TLocalSocket(serviceName + SECURE_ID, timeout);
	}

	@Override
	public TransportFeatures getTransportFeatures() {
		// Created on first use, and the same instance is returned afterwards.
		if (features == null) {
			features = new TransportFeatures();
			features.setPriority(PRIORITY);
		}
		return features;
	}

	@Override
	public boolean isDiscoverable() {
		return true;
	}

	public int compareTo(TCommunicationChannelFactory o) {
		return getTransportFeatures()
				.compareTo(o.getTransportFeatures());
	}

	@Override
	public int compareTo(Object o) {
		// Any object that is not a TCommunicationChannelFactory causes a ClassCastException here.
		return compareTo((TCommunicationChannelFactory) o);
	}
	

	@Override
	public e getTransport(String serviceName, int timeout) throws f {
		return new TLocalSocket(serviceName, timeout);
	}

	@Override
	public c getServerTransport(String serviceName, int clientTimeout)
			throws f {
		return new TLocalServerSocket(serviceName, clientTimeout);
	}

	@Override
	public String getCommunicationChannelId() {
		return COMM_CHANNEL_ID;
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}
}
