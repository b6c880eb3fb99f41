/* Stand-in for the missing WhisperLink core interface TInternalCommunicationChannelFactory: a channel between apps on this device. */
package com.amazon.whisperlink.transport;

import org.apache.a.c.c;
import org.apache.a.c.e;
import org.apache.a.c.f;

public interface TInternalCommunicationChannelFactory extends TCommunicationChannelFactory, Comparable {
	e getTransport(String serviceName, int timeout) throws f;

	e getSecureTransport(String serviceName, int timeout) throws f;

	c getServerTransport(String serviceName, int clientTimeout) throws f;

	c getSecureServerTransport(String serviceName, int clientTimeout) throws f;
}
