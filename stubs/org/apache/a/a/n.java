/* Stand-in for the obfuscated Apache Thrift copy the WhisperLink parts use (org.apache.a): a thin layer handing the wire work to org.apache.thrift:libthrift. */
package org.apache.a.a;

/** TMessage: a = name, b = type (1 call, 2 reply, 3 exception), c = seqid. */
public class n {
	public final String a;
	public final byte b;
	public final int c;

	public n(String name, byte type, int seqid) {
		a = name;
		b = type;
		c = seqid;
	}
}
