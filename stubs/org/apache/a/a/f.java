/* Stand-in for the obfuscated Apache Thrift copy the WhisperLink parts use (org.apache.a): a thin layer handing the wire work to org.apache.thrift:libthrift. */
package org.apache.a.a;

/** TField: a = name, b = type, c = id. */
public class f {
	public final String a;
	public final byte b;
	public final short c;

	public f(String name, byte type, short id) {
		a = name;
		b = type;
		c = id;
	}
}
