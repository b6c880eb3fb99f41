package org.galnerel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

/**
 * A ByteChannel that may hold data read ahead of its caller.
 */
public interface WrappedByteChannel extends ByteChannel {
	/** Moves already buffered data into dst and returns how many bytes it moved. */
	int readRemaining(ByteBuffer dst) throws IOException;

	/** Whether buffered data waits to be taken with readRemaining. */
	boolean needsRead();

	boolean isBlocking();
}
