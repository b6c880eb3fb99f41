/* Stand-in for the missing WhisperLink core interface TExternalCommunicationChannelFactory: a channel between devices. */
package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.platform.PasswordProvider;
import com.amazon.whisperlink.service.Route;

import org.apache.a.c.c;
import org.apache.a.c.e;
import org.apache.a.c.f;

public interface TExternalCommunicationChannelFactory extends TCommunicationChannelFactory, Comparable<TCommunicationChannelFactory> {
	void initialize(Object context, PasswordProvider serverPasswordProvider) throws InstantiationException;

	e getTransport(TransportOptions options) throws f;

	e getSecureTransport(TransportOptions options) throws f;

	c getServerTransport() throws f;

	c getSecureServerTransport() throws f;

	Route getLocalConnInfo();

	String getLocalTransportConnInfo(e transport) throws f;

	String getConnectionMetadata(Route route);

	Route getRouteFromConnectionMetadata(String connectionMetadata, e transport);

	TExternalCommunicationChannelFactory$SSLKeys getPublicKeys(e transport);

	Route parseRoute(String route) throws f;

	boolean isAvailableOnSleep();

	boolean isChannelReady();

	void onNetworkConnected();

	void onNetworkDisconnected();

	void setEnabled(boolean enabled);

	boolean supportInterface(String name);
}
