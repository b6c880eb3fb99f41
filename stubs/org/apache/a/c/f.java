/* Stand-in for the obfuscated Apache Thrift copy the WhisperLink parts use (org.apache.a): a thin layer handing the wire work to org.apache.thrift:libthrift. */
package org.apache.a.c;

import org.apache.a.i;

/** TTransportException: 1 NOT_OPEN, 2 ALREADY_OPEN, 3 TIMED_OUT, 4 END_OF_FILE. */
public class f extends i {
	public f(int type) { this(type, null, null); }
	public f(int type, String message) { this(type, message, null); }
	public f(int type, Throwable cause) { this(type, cause == null ? null : cause.toString(), cause); }
	public f(String message) { this(0, message, null); }
	public f(Throwable cause) { this(0, cause); }

	public f(int type, String message, Throwable cause) {
		super(message, cause);
	}
}
