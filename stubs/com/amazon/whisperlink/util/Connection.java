/* Stand-in for the missing WhisperLink core class Connection: a Thrift client for a service on a device, over the device's "inet" route (TLS when the service asks for external encryption). */
package com.amazon.whisperlink.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.service.Security;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;

import org.apache.a.a.o;
import org.apache.a.c.d;
import org.apache.a.c.f;
import org.apache.a.n;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TMultiplexedProtocol;

public class Connection {
	public static final int CONNECT_TIMEOUT = 10000;
	private final Device device;
	private final Description service;
	private final n factory;
	private TWhisperLinkTransport transport;

	public Connection(Device device, Description service, n factory) {
		this.device = device;
		this.service = service;
		this.factory = factory;
	}

	/** Opens the transport and returns the factory's client on it. */
	public Object connect() throws f {
		Route route = device.routes == null ? null : device.routes.get("inet");
		if (route == null) throw new f(1, "No inet route to " + device.uuid);
		boolean secure = (service.security & Security.EXTERNAL_ENCRYPTION.getValue()) != 0;
		try {
			Socket socket;
			if (secure) {
				SSLContext context = (SSLContext) PlatformManager.getPlatformManager().getFeature(SSLContext.class);
				if (context == null) throw new f(1, "No SSLContext on this platform");
				socket = context.getSocketFactory().createSocket();
			} else {
				socket = new Socket();
			}
			socket.connect(new InetSocketAddress(route.ipv4, secure ? route.securePort : route.unsecurePort), CONNECT_TIMEOUT);
			if (socket instanceof SSLSocket) ((SSLSocket) socket).startHandshake();
			transport = new TWhisperLinkTransport(new d(socket), socket, "inet");
		} catch (IOException e) {
			throw new f(1, e);
		}
		// The service id travels in front of each method name, so one server port carries many services.
		return factory.getClient(new o(new TMultiplexedProtocol(new TBinaryProtocol(transport), service.sid)));
	}

	public TWhisperLinkTransport getWhisperLinkTransport() {
		return transport;
	}

	public void close() {
		if (transport != null) transport.close();
		transport = null;
	}
}
