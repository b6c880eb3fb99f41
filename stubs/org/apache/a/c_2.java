/* Stand-in for the obfuscated Apache Thrift copy the WhisperLink parts use (org.apache.a): a thin layer handing the wire work to org.apache.thrift:libthrift. */
package org.apache.a;

import org.apache.a.a.o;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;

/** TApplicationException. */
public class c_2 extends i {
	private final int type;

	public c_2(int type, String message) {
		super(message);
		this.type = type;
	}

	/** Reads one from the protocol. */
	public static c_2 a(o prot) {
		try {
			TApplicationException e = TApplicationException.readFrom(prot.thrift());
			return new c_2(e.getType(), e.getMessage());
		} catch (TException e) {
			throw i.from(e);
		}
	}

	/** Writes this one to the protocol. */
	public void b(o prot) {
		try {
			new TApplicationException(type, getMessage()).write(prot.thrift());
		} catch (TException e) {
			throw i.from(e);
		}
	}
}
