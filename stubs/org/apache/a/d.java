/* Stand-in for the obfuscated Apache Thrift copy the WhisperLink parts use (org.apache.a): a thin layer handing the wire work to org.apache.thrift:libthrift. */
package org.apache.a;

import org.apache.a.a.o;

/** TBase (old form). */
public interface d {
	void read(o iprot);
	void write(o oprot);
}
