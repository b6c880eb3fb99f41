/* Stand-in for the obfuscated Apache Thrift copy the WhisperLink parts use (org.apache.a): a thin layer handing the wire work to org.apache.thrift:libthrift. */
package org.apache.a;

/** The hash-code builder of generated hashCode() methods (append = a(v), toHashCode = a()). */
public class a_2 {
	private int total = 17;

	public a_2 a(boolean v) { total = total * 37 + (v ? 0 : 1); return this; }
	public a_2 a(int v) { total = total * 37 + v; return this; }
	public a_2 a(long v) { total = total * 37 + (int) (v ^ (v >> 32)); return this; }
	public a_2 a(Object v) { total = total * 37 + (v == null ? 0 : v.hashCode()); return this; }
	public int a() { return total; }
}
