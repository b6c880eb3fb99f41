/* Stand-in for the missing WhisperLink core struct Device: a Thrift struct over the org.apache.a layer; field ids are this stand-in's own. */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.a.a.f;
import org.apache.a.a.m;
import org.apache.a.a.o;
import org.apache.a.a.r;
import org.apache.a.a.x;
import org.apache.a.d;

public class Device implements Serializable, d {
	private static final x STRUCT_DESC = new x("Device");
	private static final f UUID_FIELD_DESC = new f("uuid", (byte) 11, (short) 1);
	private static final f FRIENDLY_NAME_FIELD_DESC = new f("friendlyName", (byte) 11, (short) 2);
	private static final f DEVICE_TYPE_FIELD_DESC = new f("deviceType", (byte) 8, (short) 3);
	private static final f ROUTES_FIELD_DESC = new f("routes", (byte) 13, (short) 4);
	public String uuid;
	public String friendlyName;
	public int deviceType;
	public Map<String, Route> routes;

	public String getUuid() { return uuid; }
	public String getFriendlyName() { return friendlyName; }
	public int getDeviceType() { return deviceType; }
	public Map<String, Route> getRoutes() { return routes; }

	public void read(o iprot) {
		iprot.readStructBegin();
		while (true) {
			f field = iprot.readFieldBegin();
			if (field.b == 0) break;
			if (field.c == 1 && field.b == 11) uuid = iprot.readString();
			else if (field.c == 2 && field.b == 11) friendlyName = iprot.readString();
			else if (field.c == 3 && field.b == 8) deviceType = iprot.readI32();
			else if (field.c == 4 && field.b == 13) {
				m map = iprot.readMapBegin();
				routes = new HashMap<String, Route>(2 * map.c);
				for (int n = 0; n < map.c; n++) {
					String key = iprot.readString();
					Route route = new Route();
					route.read(iprot);
					routes.put(key, route);
				}
				iprot.readMapEnd();
			} else r.a(iprot, field.b);
			iprot.readFieldEnd();
		}
		iprot.readStructEnd();
	}

	public void write(o oprot) {
		oprot.writeStructBegin(STRUCT_DESC);
		if (uuid != null) { oprot.writeFieldBegin(UUID_FIELD_DESC); oprot.writeString(uuid); oprot.writeFieldEnd(); }
		if (friendlyName != null) { oprot.writeFieldBegin(FRIENDLY_NAME_FIELD_DESC); oprot.writeString(friendlyName); oprot.writeFieldEnd(); }
		oprot.writeFieldBegin(DEVICE_TYPE_FIELD_DESC);
		oprot.writeI32(deviceType);
		oprot.writeFieldEnd();
		if (routes != null) {
			oprot.writeFieldBegin(ROUTES_FIELD_DESC);
			oprot.writeMapBegin(new m((byte) 11, (byte) 12, routes.size()));
			for (Map.Entry<String, Route> ent : routes.entrySet()) {
				oprot.writeString(ent.getKey());
				ent.getValue().write(oprot);
			}
			oprot.writeMapEnd();
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

	public boolean equals(Object other) {
		if (!(other instanceof Device)) return false;
		Device that = (Device) other;
		return java.util.Objects.equals(uuid, that.uuid) && java.util.Objects.equals(friendlyName, that.friendlyName)
				&& deviceType == that.deviceType && java.util.Objects.equals(routes, that.routes);
	}

	public int hashCode() {
		return java.util.Objects.hash(uuid, friendlyName, deviceType, routes);
	}

	public String toString() {
		return "Device(uuid:" + uuid + ", friendlyName:" + friendlyName + ", deviceType:" + deviceType + ", routes:" + routes + ")";
	}
}
