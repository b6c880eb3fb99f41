/*
 * Lets a plain ByteChannel stand in wherever a WrappedByteChannel is expected: read, write, open
 * and close pass straight through, and the extended queries give fixed answers unless the inner
 * channel can answer them.
 */
package org.galnerel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;

/**
 * Wraps a <tt>ByteChannel</tt> and forwards the extended calls to it
 * when the wrapped channel supports them.
 */
public class ByteChannelAdapter implements WrappedByteChannel{
	private final ByteChannel channel;

	public ByteChannelAdapter(ByteChannel channel) {
		this.channel=channel;
	}
	@Override
	public int readRemaining(ByteBuffer dst) throws IOException {
		if(channel instanceof WrappedByteChannel)
			return ((WrappedByteChannel)channel).readRemaining(dst);
		// Zero bytes for any channel that is not itself a WrappedByteChannel; dst is left
		// untouched.
		return 0;
	}
	
	@Override
	public boolean needsRead() {
		if(channel instanceof WrappedByteChannel)
			return ((WrappedByteChannel)channel).needsRead();
		return false;
	}
	
	@Override
	public boolean isBlocking() {
		// SocketChannel is checked first, so a socket reports its real mode; a channel of neither
		// kind counts as non-blocking.
		if(channel instanceof SocketChannel)
			return ((SocketChannel)channel).isBlocking();
		else if(channel instanceof WrappedByteChannel)
			return ((WrappedByteChannel)channel).isBlocking();
		return false;
	}
	@Override
	public void close() throws IOException {
		channel.close();
	}
	@Override
	public boolean isOpen() {
		return channel.isOpen();
	}
	@Override
	public int read(ByteBuffer dst) throws IOException {
		return channel.read(dst);
	}
	@Override
	public int write(ByteBuffer src) throws IOException {
		return channel.write(src);
	}
}
