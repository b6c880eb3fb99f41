/* Stand-in for the obfuscated Apache Thrift copy the WhisperLink parts use (org.apache.a): a thin layer handing the wire work to org.apache.thrift:libthrift. */
package org.apache.a;

/** TException; unchecked, as the tree's throws clauses need. */
public class i extends RuntimeException {
	public i(String message) { super(message); }
	public i(Throwable cause) { super(cause); }
	public i(String message, Throwable cause) { super(message, cause); }

	/** Maps a libthrift exception onto this layer's types. */
	public static i from(org.apache.thrift.TException e) {
		if (e instanceof org.apache.thrift.transport.TTransportException)
			return new org.apache.a.c.f(((org.apache.thrift.transport.TTransportException) e).getType(), e.getMessage(), e);
		if (e instanceof org.apache.thrift.protocol.TProtocolException)
			return new org.apache.a.a.p(e.getMessage(), e);
		if (e instanceof org.apache.thrift.TApplicationException)
			return new c_2(((org.apache.thrift.TApplicationException) e).getType(), e.getMessage());
		return new i(e.getMessage(), e);
	}
}
