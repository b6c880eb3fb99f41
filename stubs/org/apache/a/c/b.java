/* Stand-in for the obfuscated Apache Thrift copy the WhisperLink parts use (org.apache.a): a thin layer handing the wire work to org.apache.thrift:libthrift. */
package org.apache.a.c;

import java.io.IOException;
import java.net.ServerSocket;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TServerSocket;

/** TServerSocket over libthrift's; accepted connections come as d. */
public class b extends c {
	private final TServerSocket server;

	public b(ServerSocket socket) {
		try {
			server = new TServerSocket(socket);
		} catch (TException x) {
			throw org.apache.a.i.from(x);
		}
	}

	/** getServerSocket */
	public ServerSocket b() {
		return server.getServerSocket();
	}

	public void listen() {
		try {
			server.listen();
		} catch (TException x) {
			throw org.apache.a.i.from(x);
		}
	}

	protected e acceptImpl() {
		try {
			return new d(server.getServerSocket().accept());
		} catch (IOException x) {
			throw new f(x);
		}
	}

	public void close() {
		server.close();
	}

	public void interrupt() {
		close();
	}
}
