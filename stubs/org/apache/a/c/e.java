/* Stand-in for the obfuscated Apache Thrift copy the WhisperLink parts use (org.apache.a): a thin layer handing the wire work to org.apache.thrift:libthrift. */
package org.apache.a.c;

import org.apache.thrift.TConfiguration;
import org.apache.thrift.transport.TTransport;

/** TTransport, with unchecked errors and the WhisperLink peer app id. */
public abstract class e extends TTransport {
	public abstract boolean isOpen();
	public abstract void open();
	public abstract void close();
	public abstract int read(byte[] buf, int off, int len);
	public abstract void write(byte[] buf, int off, int len);

	public void flush() {
	}

	public String getPeerAppId() {
		return null;
	}

	public TConfiguration getConfiguration() {
		return TConfiguration.DEFAULT;
	}

	public void updateKnownMessageSize(long size) {
	}

	public void checkReadBytesAvailable(long numBytes) {
	}
}
