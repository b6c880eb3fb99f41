/* Stand-in for the obfuscated Apache Thrift copy the WhisperLink parts use (org.apache.a): a thin layer handing the wire work to org.apache.thrift:libthrift. */
package org.apache.a.a;

import org.apache.a.i;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocolUtil;

/** TProtocolUtil: a = skip. */
public final class r {
	private r() {}

	public static void a(o prot, byte type) {
		try {
			TProtocolUtil.skip(prot.thrift(), type);
		} catch (TException e) {
			throw i.from(e);
		}
	}
}
