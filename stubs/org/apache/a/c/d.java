/* Stand-in for the obfuscated Apache Thrift copy the WhisperLink parts use (org.apache.a): a thin layer handing the wire work to org.apache.thrift:libthrift. */
package org.apache.a.c;

import java.net.Socket;

import org.apache.thrift.TConfiguration;
import org.apache.thrift.TException;
import org.apache.thrift.transport.TSocket;

/** TSocket over libthrift's TSocket; the tree passes the connect timeout before the read timeout. */
public class d extends e {
	private final TSocket socket;

	public d(String host, int port, int connectTimeout, int readTimeout) {
		try {
			socket = new TSocket(new TConfiguration(), host, port, readTimeout, connectTimeout);
		} catch (TException x) {
			throw org.apache.a.i.from(x);
		}
	}

	/** An accepted connection. */
	public d(Socket s) {
		try {
			socket = new TSocket(s);
		} catch (TException x) {
			throw org.apache.a.i.from(x);
		}
	}

	public Socket getSocket() {
		return socket.getSocket();
	}

	/** setTimeout */
	public void a(int timeout) {
		socket.setTimeout(timeout);
	}

	public boolean isOpen() {
		return socket.isOpen();
	}

	public void open() {
		try {
			socket.open();
		} catch (TException x) {
			throw org.apache.a.i.from(x);
		}
	}

	public void close() {
		socket.close();
	}

	public int read(byte[] buf, int off, int len) {
		try {
			return socket.read(buf, off, len);
		} catch (TException x) {
			throw org.apache.a.i.from(x);
		}
	}

	public void write(byte[] buf, int off, int len) {
		try {
			socket.write(buf, off, len);
		} catch (TException x) {
			throw org.apache.a.i.from(x);
		}
	}

	public void flush() {
		try {
			socket.flush();
		} catch (TException x) {
			throw org.apache.a.i.from(x);
		}
	}
}
