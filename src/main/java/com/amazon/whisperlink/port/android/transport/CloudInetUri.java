/*
 * Converts between a Route and a colon-delimited endpoint string of the form
 * prefix:ssid:<ssid>:mac:<mac>:ipv4:<ip>:unsec:<port>:sec:<port>. Each constructor fills one side
 * and derives the other, so getRoute and getUri can return null when the conversion is rejected.
 * Both directions read the current Wi-Fi SSID through the stored context. Building needs a
 * non-empty local SSID, and parsing accepts only a string whose ssid field matches it. The ssid
 * and mac values are backslash-escaped so that a colon inside them does not split fields.
 */
package com.amazon.whisperlink.port.android.transport;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

public class CloudInetUri {

	private static final String TAG = "CloudInetUri";
	
	private static final char URI_DELIMITER = ':';
	
	private static final String URI_FIELD_SSID = "ssid";
	
	private static final String URI_FIELD_MAC = "mac";
	
	private static final String URI_FIELD_IPV4 = "ipv4";
	
	private static final String URI_FIELD_UNSEC_PORT = "unsec";
	
	private static final String URI_FIELD_SEC_PORT = "sec";
	
	private static final String INET_ROUTE_URI_PREFIX = "uri:urn:inet-endpoint";
	
	private final String inetUri;
	
	private final Context context;
	
	private final Route inetRoute;
	
	public CloudInetUri(final Route route, Context context) {
		this.inetRoute = route;
		// The context field must be set before buildInetUri runs, because getSsid reads the field
		// and not the parameter.
		this.context = context;
		this.inetUri = buildInetUri(this.inetRoute, context);
	}
	
	public CloudInetUri(final String uri, Context context) {
		this.inetUri = uri;
		// Assigned before parsing for the same reason: convertUriToInetRoute compares against
		// getSsid, which uses this field.
		this.context = context;
		this.inetRoute = convertUriToInetRoute(uri, context);
	}
	
	private String buildInetUri(final Route route, Context context) {
		// Needs an IPv4 address and at least one port that is set and non-negative; otherwise no
		// string is built and null is returned.
		if (route != null && route.isSetIpv4() && 
				((route.isSetUnsecurePort() && route.getUnsecurePort() >= 0) || 
						(route.isSetSecurePort() && route.getSecurePort() >= 0))) {
			String ssid = getSsid();
			if (StringUtil.isEmpty(ssid)) {
				Log.info(TAG, "Invalid local SSID");
			}
			else {
				ssid = escape(ssid);
				StringBuilder inetUriBuilder = new StringBuilder();
				inetUriBuilder.append(INET_ROUTE_URI_PREFIX).append(URI_DELIMITER);
				inetUriBuilder.append(URI_FIELD_SSID).append(URI_DELIMITER).append(ssid).append(URI_DELIMITER);
				String hardwareAddr = escape(route.getHardwareAddr());
				inetUriBuilder.append(URI_FIELD_MAC).append(URI_DELIMITER).append(hardwareAddr).append(URI_DELIMITER);
				inetUriBuilder.append(URI_FIELD_IPV4).append(URI_DELIMITER).append(route.getIpv4()).append(URI_DELIMITER);
				inetUriBuilder.append(URI_FIELD_UNSEC_PORT).append(URI_DELIMITER).append(route.getUnsecurePort()).append(URI_DELIMITER);
				inetUriBuilder.append(URI_FIELD_SEC_PORT).append(URI_DELIMITER).append(route.getSecurePort());
				Log.debug(TAG, "Created uri for local inet route");
				return inetUriBuilder.toString();
			}
		}
		else {
			Log.info(TAG, "Incomplete or null inet route");
		}
		return null;
	}
	
	private String escape(final String input) {
		if (input == null) {
			return null;
		}
		// Treat \ as an escape character.
		// Escape all '\' first, then escape all ':'
		String result = input.replaceAll("\\\\", "\\\\\\\\");
		result = result.replaceAll(String.valueOf(URI_DELIMITER), "\\\\" + URI_DELIMITER);
		return result;
	}
	
	private Route convertUriToInetRoute(final String uri, Context context) {
		if (uri != null && uri.startsWith(INET_ROUTE_URI_PREFIX)) {
			Route inetRoute = new Route();
			boolean isInRangeNetwork = false;
			// Parse the uri string to get route info
			int cursorIdx = INET_ROUTE_URI_PREFIX.length() + 1;
			while (cursorIdx < uri.length()) {
				String fieldKey = getNextField(uri, cursorIdx);
				// Adds one to step over the delimiter that ended the field.
				cursorIdx += fieldKey.length() + 1;
				String fieldVal = getNextField(uri, cursorIdx);
				cursorIdx += fieldVal.length() + 1;
				if (fieldKey.equals(URI_FIELD_SSID)) {
					String otherSsid = unescape(fieldVal);
					// A missing or different SSID rejects the whole string at once, even if the
					// other fields are valid.
					if (StringUtil.isEmpty(otherSsid) || !StringUtil.sameString(otherSsid, getSsid())) {
						Log.debug(TAG, "Device is not in the same network as the local one " + otherSsid);
						return null;
					}
					isInRangeNetwork = true;
				}
				else if (fieldKey.equals(URI_FIELD_MAC)) {
					inetRoute.setHardwareAddr(unescape(fieldVal));
				}
				else if (fieldKey.equals(URI_FIELD_IPV4)) {
					inetRoute.setIpv4(fieldVal);
				}
				else if (fieldKey.equals(URI_FIELD_UNSEC_PORT)) {
					int port = Integer.valueOf(fieldVal);
					// A port of zero or less is ignored, so unsec:0 leaves the unsecure port
					// unset.
					if (port > 0) {
						inetRoute.setUnsecurePort(port);
					}
				}
				else if (fieldKey.equals(URI_FIELD_SEC_PORT)) {
					int port = Integer.valueOf(fieldVal);
					if (port > 0) {
						inetRoute.setSecurePort(port);
					}
				}
				else {
					Log.debug(TAG, "Unknown field");
				}
			}
			// The route is returned only if mac, ipv4 and a matching ssid were all present and at
			// least one port was set.
			if (inetRoute.isSetHardwareAddr() && inetRoute.isSetIpv4() && isInRangeNetwork && 
					(inetRoute.isSetUnsecurePort() || inetRoute.isSetSecurePort())) {
				return inetRoute;
			}
			else {
				Log.debug(TAG, "Incomplete inet route");
			}
		}
		else {
			Log.debug(TAG, "Inet uri is null or has invalid prefix");
		}
		return null;
	}
	
	private String getNextField(final String uri, int startIdx) {
		if (uri != null && startIdx < uri.length()) {
			int idx = startIdx;
			while (idx < uri.length()) {
				char chr = uri.charAt(idx);
				if (chr == URI_DELIMITER) {
					break;
				}
				else if (chr == '\\'){
					// A backslash consumes the next character too, so an escaped colon does not
					// end the field. For a\:b:mac the field is a\:b, which is unescaped later.
					idx += 2;
					continue;
				}
				idx += 1;
			}
			return uri.substring(startIdx, idx);
		}
		return null;
	}
	
	public Route getRoute() {
		return this.inetRoute;
	}
	
	public String getUri() {
		return this.inetUri;
	}
	
	private String getSsid() {
		// The SSID comes from the active Wi-Fi connection, and it is null when no connection info
		// is available.
		WifiManager wifiManager = (WifiManager)context.getSystemService(android.content.Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String ssid = null;
		if (wifiInfo != null) {
			ssid = wifiInfo.getSSID();
		}
		return ssid;
	}
	
	private String unescape(final String input) {
		if (input == null) {
			return null;
		}
		// Treat \ as an escape character.
		String unescapedColon = String.valueOf(URI_DELIMITER);
		// unescape all '\' first, then unescape all ':'
		String result = input.replaceAll("\\\\\\\\", "\\\\");
		result = result.replaceAll("\\\\" + unescapedColon, unescapedColon);
		return result;
	}
}
