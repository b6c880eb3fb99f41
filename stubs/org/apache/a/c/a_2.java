/* Stand-in for the obfuscated Apache Thrift copy the WhisperLink parts use (org.apache.a): a thin layer handing the wire work to org.apache.thrift:libthrift. */
package org.apache.a.c;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** TIOStreamTransport: reads inputStream_, writes outputStream_. */
public class a_2 extends e {
	protected InputStream inputStream_;
	protected OutputStream outputStream_;

	public boolean isOpen() {
		return inputStream_ != null || outputStream_ != null;
	}

	public void open() {
	}

	/**
	 * An IOException from closing the input stream skips closing the output stream here, unlike
	 * libthrift, which closes each stream in its own try block.
	 */
	public void close() {
		try {
			if (inputStream_ != null) inputStream_.close();
			if (outputStream_ != null) outputStream_.close();
		} catch (IOException ignored) {
		}
		inputStream_ = null;
		outputStream_ = null;
	}

	public int read(byte[] buf, int off, int len) throws f {
		if (inputStream_ == null) throw new f(1, "Cannot read from null inputStream");
		try {
			int got = inputStream_.read(buf, off, len);
			if (got < 0) throw new f(4);
			return got;
		} catch (IOException iox) {
			throw new f(0, iox);
		}
	}

	public void write(byte[] buf, int off, int len) throws f {
		if (outputStream_ == null) throw new f(1, "Cannot write to null outputStream");
		try {
			outputStream_.write(buf, off, len);
		} catch (IOException iox) {
			throw new f(0, iox);
		}
	}

	public void flush() throws f {
		if (outputStream_ == null) throw new f(1, "Cannot flush null outputStream");
		try {
			outputStream_.flush();
		} catch (IOException iox) {
			throw new f(0, iox);
		}
	}
}
