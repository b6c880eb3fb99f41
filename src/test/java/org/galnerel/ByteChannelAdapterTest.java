/*
 * Checks ByteChannelAdapter over a loopback socket pair, a channel with read-ahead data and a
 * plain file channel. Data and close pass through, and needsRead, isBlocking and readRemaining
 * follow the wrapped channel, or give false and 0 where it has no such state.
 */
package org.galnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.StandardOpenOption;

import org.junit.Test;

/** The adapter passes data through and reports the wrapped channel's extra state. */
public class ByteChannelAdapterTest {
	/** A channel holding data read ahead. */
	static class Buffered implements WrappedByteChannel {
		final ByteBuffer ahead = ByteBuffer.wrap("ahead".getBytes());
		/**
		 * Copies all five buffered bytes and returns 5; dst must have room or put throws
		 * BufferOverflowException.
		 */
		public int readRemaining(ByteBuffer dst) { int n = ahead.remaining(); dst.put(ahead); return n; }
		public boolean needsRead() { return ahead.hasRemaining(); }
		public boolean isBlocking() { return true; }
		public int read(ByteBuffer dst) { return 0; }
		public int write(ByteBuffer src) { return 0; }
		public boolean isOpen() { return true; }
		public void close() {}
	}

	@Test
	public void socketPassesDataAndBlockingMode() throws IOException {
		ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		SocketChannel client = SocketChannel.open(server.getLocalAddress());
		SocketChannel accepted = server.accept();
		ByteChannelAdapter adapter = new ByteChannelAdapter(client);
		assertEquals(5, adapter.write(ByteBuffer.wrap("hello".getBytes())));
		ByteBuffer in = ByteBuffer.allocate(5);
		while (in.hasRemaining()) accepted.read(in);
		assertEquals("hello", new String(in.array()));
		assertTrue(adapter.isBlocking());
		client.configureBlocking(false);
		// isBlocking follows the socket's mode as it changes after wrapping.
		assertFalse(adapter.isBlocking());
		assertFalse(adapter.needsRead());
		adapter.close();
		// Closing the adapter closes the wrapped socket.
		assertFalse(client.isOpen());
		accepted.close();
		server.close();
	}

	@Test
	public void wrappedChannelStateComesThrough() throws IOException {
		ByteChannelAdapter adapter = new ByteChannelAdapter(new Buffered());
		assertTrue(adapter.needsRead());
		assertTrue(adapter.isBlocking());
		ByteBuffer dst = ByteBuffer.allocate(16);
		assertEquals(5, adapter.readRemaining(dst));
		// Draining the read-ahead through the adapter turns needsRead false.
		assertFalse(adapter.needsRead());

		File f = File.createTempFile("bca", ".bin");
		FileChannel file = FileChannel.open(f.toPath(), StandardOpenOption.READ);
		ByteChannelAdapter plain = new ByteChannelAdapter(file);
		// A file channel has neither read-ahead nor a blocking mode, so the adapter gives 0 and
		// false.
		assertEquals(0, plain.readRemaining(dst));
		assertFalse(plain.isBlocking());
		plain.close();
		f.delete();
	}
}
