/*
 * Builds a CloudInetUri from a Route while the shadow Wi-Fi reports one SSID, then parses the
 * string back into a Route. It also checks that parsing the same string under a different SSID
 * yields no route.
 */
package com.amazon.whisperlink.port.android.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.amazon.whisperlink.service.Route;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** An inet route to a URI and back, on the same Wi-Fi network only. */
@RunWith(RobolectricTestRunner.class)
public class CloudInetUriTest {
	/**
	 * Every call returns the same application context. Only the shadow WifiManager's connection
	 * info changes, so a CloudInetUri built afterwards sees the new SSID.
	 */
	private Context onNetwork(String ssid) {
		Context context = RuntimeEnvironment.getApplication();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		return context;
	}

	@Test
	public void routeToUriAndBack() {
		Context context = onNetwork("Home:Net");
		Route route = new Route();
		route.setHardwareAddr("aa:bb:cc:dd:ee:ff");
		route.setIpv4("127.0.0.1");
		route.setUnsecurePort(0);
		route.setSecurePort(8443);
		// Colons inside the SSID and the MAC come out escaped with a backslash, while the
		// separators between fields stay bare.
		String uri = new CloudInetUri(route, context).getUri();
		// Android reports the SSID in quotes.
		assertEquals("uri:urn:inet-endpoint:ssid:\"Home\\:Net\":mac:aa\\:bb\\:cc\\:dd\\:ee\\:ff:ipv4:127.0.0.1:unsec:0:sec:8443", uri);

		Route back = new CloudInetUri(uri, context).getRoute();
		assertEquals("aa:bb:cc:dd:ee:ff", back.getHardwareAddr());
		assertEquals("127.0.0.1", back.getIpv4());
		assertEquals(8443, back.getSecurePort());
		// The unsecure port 0, written as unsec:0, comes back unset rather than as 0.
		assertFalse(back.isSetUnsecurePort());

		assertNull(new CloudInetUri(uri, onNetwork("Other")).getRoute());
	}
}
