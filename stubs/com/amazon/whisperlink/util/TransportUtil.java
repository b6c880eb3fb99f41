/* Stand-in for the missing WhisperLink core class TransportUtil: TCP server sockets, plain or TLS (keys and trust from the platform's SSLContext feature). */
package com.amazon.whisperlink.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import com.amazon.whisperlink.platform.PasswordProvider;
import com.amazon.whisperlink.platform.PlatformManager;

import org.apache.a.c.b;
import org.apache.a.c.f;

public final class TransportUtil {
	private TransportUtil() {}

	public static b getTCPServerSocket(int port) throws f {
		try {
			return new b(new ServerSocket(port));
		} catch (IOException e) {
			throw new f(e);
		}
	}

	/** A TLS server socket that asks for the client's certificate; bindAddress null means all addresses. */
	public static b getTCPServerSocket(int port, int clientTimeout, InetAddress bindAddress, PasswordProvider passwords) throws f {
		try {
			SSLContext context = (SSLContext) PlatformManager.getPlatformManager().getFeature(SSLContext.class);
			if (context == null) throw new f("No SSLContext on this platform");
			SSLServerSocket socket = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(port, 50, bindAddress);
			socket.setNeedClientAuth(true);
			socket.setSoTimeout(clientTimeout);
			return new b(socket);
		} catch (IOException e) {
			throw new f(e);
		}
	}
}
