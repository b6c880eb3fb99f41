/* Stand-in for WhisperLink's mDNS responder: hands on to JmDNS (org.jmdns:jmdns). */
package com.amazon.whisperlink.jmdns;

import java.io.IOException;
import java.net.InetAddress;

import javax.jmdns.impl.JmDNSImpl;

public class JmDNS {
	private final javax.jmdns.JmDNS jmdns;

	private JmDNS(javax.jmdns.JmDNS jmdns) {
		this.jmdns = jmdns;
	}

	public static JmDNS create(InetAddress addr) throws IOException {
		return new JmDNS(javax.jmdns.JmDNS.create(addr));
	}

	public void close() throws IOException {
		jmdns.close();
	}

	public void registerService(ServiceInfo info) throws IOException {
		jmdns.registerService(info.info);
	}

	public void unregisterAllServices() {
		jmdns.unregisterAllServices();
	}

	public void addServiceListener(String type, ServiceListener listener) {
		jmdns.addServiceListener(type, listener);
	}

	public void removeServiceListener(String type, ServiceListener listener) {
		jmdns.removeServiceListener(type, listener);
	}

	/** Asks the network to resolve the instance; the subtype plays no part in resolving. */
	public void requestServiceInfo(String type, String name, String subtype) {
		jmdns.requestServiceInfo(type, name);
	}

	public void cleanAllCache() {
		((JmDNSImpl) jmdns).cleanCache();
	}
}
