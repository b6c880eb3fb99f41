/* Stand-in for WhisperLink's mDNS service info: wraps JmDNS's (org.jmdns:jmdns). */
package com.amazon.whisperlink.jmdns;

import java.util.Map;

public class ServiceInfo {
	final javax.jmdns.ServiceInfo info;

	ServiceInfo(javax.jmdns.ServiceInfo info) {
		this.info = info;
	}

	public static ServiceInfo create(String type, String name, String subtype, int port, int weight, int priority, Map props) {
		return new ServiceInfo(javax.jmdns.ServiceInfo.create(type, name, subtype, port, weight, priority, props));
	}

	public String getName() {
		return info.getName();
	}
}
