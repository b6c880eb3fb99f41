/* Stand-in for the obfuscated Apache Thrift copy the WhisperLink parts use (org.apache.a): a thin layer handing the wire work to org.apache.thrift:libthrift. */
package org.apache.a.a;

/** TStruct: a = name. */
public class x {
	public final String a;

	public x(String name) {
		a = name;
	}
}
