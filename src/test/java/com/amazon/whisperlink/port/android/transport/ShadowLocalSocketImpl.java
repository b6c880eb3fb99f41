/*
 * Replaces android.net.LocalSocketImpl under Robolectric. bind and connect turn the Android
 * address name into a path in one shared temporary folder and open Java Unix domain socket
 * channels there. accept hands the server's new channel to the shadow of the socket being accepted
 * into, and both streams wrap that channel. Calls the host has no use for, such as create, listen
 * and setOption, do nothing.
 */
package com.amazon.whisperlink.port.android.transport;

import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * The host's local sockets for tests: Robolectric has none, so Android's local socket names map
 * onto Unix domain sockets in a temporary folder.
 */
@Implements(className = "android.net.LocalSocketImpl", isInAndroidSdk = false)
public class ShadowLocalSocketImpl {
	/**
	 * Created on first use and shared by every shadow in the JVM, so a server and a client using
	 * the same name meet at the same path.
	 */
	private static Path dir;
	private ServerSocketChannel server;
	private Path bound;
	private SocketChannel channel;

	/**
	 * Synchronized so that a server binding and a client connecting at the same time create only
	 * one folder.
	 */
	private static synchronized Path path(LocalSocketAddress addr) throws IOException {
		if (dir == null) dir = Files.createTempDirectory("localsockets");
		return dir.resolve(addr.getName());
	}

	@Implementation
	public void create(int type) {
	}

	@Implementation
	public void bind(LocalSocketAddress addr) throws IOException {
		bound = path(addr);
		server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
		server.bind(UnixDomainSocketAddress.of(bound));
	}

	@Implementation
	protected void listen(int backlog) {
	}

	@Implementation
	protected void accept(@org.robolectric.annotation.ClassName("android.net.LocalSocketImpl") Object s) throws IOException {
		ShadowLocalSocketImpl other = Shadow.extract(s);
		other.channel = server.accept();
	}

	@Implementation
	protected void connect(LocalSocketAddress addr, int timeout) throws IOException {
		channel = SocketChannel.open(UnixDomainSocketAddress.of(path(addr)));
	}

	@Implementation
	protected InputStream getInputStream() {
		return Channels.newInputStream(channel);
	}

	@Implementation
	protected OutputStream getOutputStream() {
		return Channels.newOutputStream(channel);
	}

	@Implementation
	public void setOption(int opt, Object value) {
	}

	@Implementation
	public Object getOption(int opt) {
		// Every option reads as 0.
		return Integer.valueOf(0);
	}

	/**
	 * Deleting the socket file after the server closes lets a later bind reuse the same name. A
	 * Unix domain bind fails on a path that already exists.
	 */
	@Implementation
	public void close() throws IOException {
		if (channel != null) channel.close();
		if (server != null) {
			server.close();
			Files.deleteIfExists(bound);
		}
	}

	@Implementation
	protected void finalize() {
	}
}
