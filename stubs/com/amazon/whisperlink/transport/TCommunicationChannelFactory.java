/* Stand-in for the missing WhisperLink core interface TCommunicationChannelFactory: a kind of channel transports are made on. */
package com.amazon.whisperlink.transport;

public interface TCommunicationChannelFactory {
	TransportFeatures getTransportFeatures();

	String getCommunicationChannelId();

	boolean isDiscoverable();

	void start();

	void stop();
}
