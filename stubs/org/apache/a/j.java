/* Stand-in for the obfuscated Apache Thrift copy the WhisperLink parts use (org.apache.a): a thin layer handing the wire work to org.apache.thrift:libthrift. */
package org.apache.a;

import org.apache.a.a.o;

/** TProcessor (old form, returning whether the call went well). */
public interface j {
	boolean process(o iprot, o oprot);
}
