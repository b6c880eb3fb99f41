/* Stand-in for the missing WhisperLink core struct Route (how a device is reached): a Thrift struct over the org.apache.a layer; field ids are this stand-in's own. */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.a.a.f;
import org.apache.a.a.o;
import org.apache.a.a.r;
import org.apache.a.a.x;
import org.apache.a.d;

public class Route implements Serializable, d {
	private static final x STRUCT_DESC = new x("Route");
	private static final f HARDWARE_ADDR_FIELD_DESC = new f("hardwareAddr", (byte) 11, (short) 1);
	private static final f IPV4_FIELD_DESC = new f("ipv4", (byte) 11, (short) 2);
	private static final f UNSECURE_PORT_FIELD_DESC = new f("unsecurePort", (byte) 8, (short) 3);
	private static final f SECURE_PORT_FIELD_DESC = new f("securePort", (byte) 8, (short) 4);
	public String hardwareAddr;
	public String ipv4;
	public int unsecurePort;
	public int securePort;
	private boolean[] __isset_vector = new boolean[2];

	public String getHardwareAddr() { return hardwareAddr; }
	public void setHardwareAddr(String hardwareAddr) { this.hardwareAddr = hardwareAddr; }
	public boolean isSetHardwareAddr() { return hardwareAddr != null; }
	public String getIpv4() { return ipv4; }
	public void setIpv4(String ipv4) { this.ipv4 = ipv4; }
	public boolean isSetIpv4() { return ipv4 != null; }
	public int getUnsecurePort() { return unsecurePort; }
	public void setUnsecurePort(int port) { unsecurePort = port; __isset_vector[0] = true; }
	public boolean isSetUnsecurePort() { return __isset_vector[0]; }
	public int getSecurePort() { return securePort; }
	public void setSecurePort(int port) { securePort = port; __isset_vector[1] = true; }
	public boolean isSetSecurePort() { return __isset_vector[1]; }

	public void read(o iprot) {
		iprot.readStructBegin();
		while (true) {
			f field = iprot.readFieldBegin();
			if (field.b == 0) break;
			if (field.c == 1 && field.b == 11) hardwareAddr = iprot.readString();
			else if (field.c == 2 && field.b == 11) ipv4 = iprot.readString();
			else if (field.c == 3 && field.b == 8) setUnsecurePort(iprot.readI32());
			else if (field.c == 4 && field.b == 8) setSecurePort(iprot.readI32());
			else r.a(iprot, field.b);
			iprot.readFieldEnd();
		}
		iprot.readStructEnd();
	}

	public void write(o oprot) {
		oprot.writeStructBegin(STRUCT_DESC);
		if (hardwareAddr != null) { oprot.writeFieldBegin(HARDWARE_ADDR_FIELD_DESC); oprot.writeString(hardwareAddr); oprot.writeFieldEnd(); }
		if (ipv4 != null) { oprot.writeFieldBegin(IPV4_FIELD_DESC); oprot.writeString(ipv4); oprot.writeFieldEnd(); }
		if (isSetUnsecurePort()) { oprot.writeFieldBegin(UNSECURE_PORT_FIELD_DESC); oprot.writeI32(unsecurePort); oprot.writeFieldEnd(); }
		if (isSetSecurePort()) { oprot.writeFieldBegin(SECURE_PORT_FIELD_DESC); oprot.writeI32(securePort); oprot.writeFieldEnd(); }
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

	public boolean equals(Object other) {
		if (!(other instanceof Route)) return false;
		Route that = (Route) other;
		return java.util.Objects.equals(hardwareAddr, that.hardwareAddr) && java.util.Objects.equals(ipv4, that.ipv4)
				&& isSetUnsecurePort() == that.isSetUnsecurePort() && unsecurePort == that.unsecurePort
				&& isSetSecurePort() == that.isSetSecurePort() && securePort == that.securePort;
	}

	public int hashCode() {
		return java.util.Objects.hash(hardwareAddr, ipv4, unsecurePort, securePort);
	}

	public String toString() {
		return "Route(hardwareAddr:" + hardwareAddr + ", ipv4:" + ipv4 + ", unsecurePort:" + unsecurePort + ", securePort:" + securePort + ")";
	}
}
