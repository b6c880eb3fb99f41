/* Stand-in for the obfuscated Apache Thrift copy the WhisperLink parts use (org.apache.a): a thin layer handing the wire work to org.apache.thrift:libthrift. */
package org.apache.a.a;

import org.apache.a.i;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;

/** TProtocol: a view of a libthrift protocol whose transport is a c.e. */
public class o {
	private final TProtocol prot;

	public o(TProtocol prot) {
		this.prot = prot;
	}

	public TProtocol thrift() {
		return prot;
	}

	/**
	 * A protocol over any other transport fails here with ClassCastException, whereas Thrift's
	 * getTransport just returns its transport.
	 */
	public org.apache.a.c.e getTransport() {
		return (org.apache.a.c.e) prot.getTransport();
	}

	private interface Op<T> {
		T run() throws TException;
	}

	/**
	 * Turns libthrift's checked TException into what i.from returns, which must be unchecked since
	 * no method here declares throws; Apache Thrift's TProtocol methods declare TException
	 * instead.
	 */
	private static <T> T call(Op<T> op) {
		try {
			return op.run();
		} catch (TException e) {
			throw i.from(e);
		}
	}

	public void writeMessageBegin(n msg) { call(() -> { prot.writeMessageBegin(new TMessage(msg.a, msg.b, msg.c)); return null; }); }
	public void writeMessageEnd() { call(() -> { prot.writeMessageEnd(); return null; }); }
	public void writeStructBegin(x s) { call(() -> { prot.writeStructBegin(new TStruct(s.a)); return null; }); }
	public void writeStructEnd() { call(() -> { prot.writeStructEnd(); return null; }); }
	public void writeFieldBegin(f field) { call(() -> { prot.writeFieldBegin(new TField(field.a, field.b, field.c)); return null; }); }
	public void writeFieldEnd() { call(() -> { prot.writeFieldEnd(); return null; }); }
	public void writeFieldStop() { call(() -> { prot.writeFieldStop(); return null; }); }
	public void writeMapBegin(m map) { call(() -> { prot.writeMapBegin(new TMap(map.a, map.b, map.c)); return null; }); }
	public void writeMapEnd() { call(() -> { prot.writeMapEnd(); return null; }); }
	public void writeBool(boolean v) { call(() -> { prot.writeBool(v); return null; }); }
	public void writeI32(int v) { call(() -> { prot.writeI32(v); return null; }); }
	public void writeI64(long v) { call(() -> { prot.writeI64(v); return null; }); }
	public void writeString(String v) { call(() -> { prot.writeString(v); return null; }); }

	public n readMessageBegin() { return call(() -> { TMessage t = prot.readMessageBegin(); return new n(t.name, t.type, t.seqid); }); }
	public void readMessageEnd() { call(() -> { prot.readMessageEnd(); return null; }); }
	public x readStructBegin() { return call(() -> new x(prot.readStructBegin().name)); }
	public void readStructEnd() { call(() -> { prot.readStructEnd(); return null; }); }
	public f readFieldBegin() { return call(() -> { TField t = prot.readFieldBegin(); return new f(t.name, t.type, t.id); }); }
	public void readFieldEnd() { call(() -> { prot.readFieldEnd(); return null; }); }
	public m readMapBegin() { return call(() -> { TMap t = prot.readMapBegin(); return new m(t.keyType, t.valueType, t.size); }); }
	public void readMapEnd() { call(() -> { prot.readMapEnd(); return null; }); }
	public boolean readBool() { return call(prot::readBool); }
	public int readI32() { return call(prot::readI32); }
	public long readI64() { return call(prot::readI64); }
	public String readString() { return call(prot::readString); }
}
