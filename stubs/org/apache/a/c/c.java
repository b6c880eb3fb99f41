/* Stand-in for the obfuscated Apache Thrift copy the WhisperLink parts use (org.apache.a): a thin layer handing the wire work to org.apache.thrift:libthrift. */
package org.apache.a.c;

import org.apache.thrift.transport.TServerTransport;

/** TServerTransport in the old template: accept() hands to acceptImpl(). */
public abstract class c extends TServerTransport {
	public abstract void listen();

	public abstract void close();

	public final e accept() {
		e client = acceptImpl();
		if (client == null) throw new f("accept() may not return NULL");
		return client;
	}

	protected abstract e acceptImpl();
}
