/* Stand-in for the obfuscated Apache Thrift copy the WhisperLink parts use (org.apache.a): a thin layer handing the wire work to org.apache.thrift:libthrift. */
package org.apache.a.a;

/** TMap: a = key type, b = value type, c = size. */
public class m {
	public final byte a;
	public final byte b;
	public final int c;

	public m(byte keyType, byte valueType, int size) {
		a = keyType;
		b = valueType;
		c = size;
	}
}
