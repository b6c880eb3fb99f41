/* Stand-in for the missing WhisperLink core struct Description (a service's description): a Thrift struct over the org.apache.a layer; field ids are this stand-in's own. */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.a.a.f;
import org.apache.a.a.o;
import org.apache.a.a.r;
import org.apache.a.a.x;
import org.apache.a.d;

/**
 * Unlike Thrift-generated structs, which override equals and hashCode to compare field values,
 * this stub keeps Object's identity versions, so two Descriptions with the same fields count as
 * different keys in maps and sets.
 */
public class Description implements Serializable, d {
	private static final x STRUCT_DESC = new x("Description");
	private static final f SID_FIELD_DESC = new f("sid", (byte) 11, (short) 1);
	private static final f ACCESS_LEVEL_FIELD_DESC = new f("accessLevel", (byte) 8, (short) 2);
	private static final f SECURITY_FIELD_DESC = new f("security", (byte) 8, (short) 3);
	private static final f FLAGS_FIELD_DESC = new f("flags", (byte) 8, (short) 4);
	private static final f VERSION_FIELD_DESC = new f("version", (byte) 8, (short) 5);
	private static final f MIN_SUPPORTED_VERSION_FIELD_DESC = new f("minSupportedVersion", (byte) 8, (short) 6);
	public String sid;
	/** An AccessLevel value. */
	public int accessLevel;
	/** A bit set of Security values. */
	public int security;
	/** A bit set of Flags values. */
	public int flags;
	public short version;
	public short minSupportedVersion;

	public String getSid() { return sid; }
	public int getAccessLevel() { return accessLevel; }
	public short getVersion() { return version; }
	public void setVersion(short version) { this.version = version; }
	public void setMinSupportedVersion(short minSupportedVersion) { this.minSupportedVersion = minSupportedVersion; }

	public void read(o iprot) {
		iprot.readStructBegin();
		while (true) {
			f field = iprot.readFieldBegin();
			if (field.b == 0) break;
			if (field.c == 1 && field.b == 11) sid = iprot.readString();
			else if (field.c == 2 && field.b == 8) accessLevel = iprot.readI32();
			else if (field.c == 3 && field.b == 8) security = iprot.readI32();
			else if (field.c == 4 && field.b == 8) flags = iprot.readI32();
			else if (field.c == 5 && field.b == 8) version = (short) iprot.readI32();
			else if (field.c == 6 && field.b == 8) minSupportedVersion = (short) iprot.readI32();
			else r.a(iprot, field.b);
			iprot.readFieldEnd();
		}
		iprot.readStructEnd();
	}

	public void write(o oprot) {
		oprot.writeStructBegin(STRUCT_DESC);
		if (sid != null) { oprot.writeFieldBegin(SID_FIELD_DESC); oprot.writeString(sid); oprot.writeFieldEnd(); }
		oprot.writeFieldBegin(ACCESS_LEVEL_FIELD_DESC); oprot.writeI32(accessLevel); oprot.writeFieldEnd();
		oprot.writeFieldBegin(SECURITY_FIELD_DESC); oprot.writeI32(security); oprot.writeFieldEnd();
		oprot.writeFieldBegin(FLAGS_FIELD_DESC); oprot.writeI32(flags); oprot.writeFieldEnd();
		oprot.writeFieldBegin(VERSION_FIELD_DESC); oprot.writeI32(version); oprot.writeFieldEnd();
		oprot.writeFieldBegin(MIN_SUPPORTED_VERSION_FIELD_DESC); oprot.writeI32(minSupportedVersion); oprot.writeFieldEnd();
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

	public String toString() {
		return "Description(sid:" + sid + ", accessLevel:" + accessLevel + ", security:" + security + ", flags:" + flags + ", version:" + version + ")";
	}
}
