/* Stand-in for the missing WhisperLink core class RouteUtil. */
package com.amazon.whisperlink.android.util;

import com.amazon.whisperlink.service.Route;

public final class RouteUtil {
	private RouteUtil() {}

	public static Route createRouteWithMacAddr(String macAddr) {
		Route route = new Route();
		route.setHardwareAddr(macAddr);
		return route;
	}
}
