/*
 * Runs a real JmDNS responder and the explorer on loopback inside Robolectric. The test forces the
 * LAN address property and fakes a connected Wi-Fi network so the explorer will start. It gives
 * the local device an inet route on port 4321, then has a second responder announce two services
 * of one remote device, one of them with no name. It checks the resolved device's uuid, name and
 * ports and that the peer sees the explorer's own device-manager service. It also checks that
 * closing the peer empties the known devices and how often the nameless service was resolved.
 */
package com.amazon.whisperlink.core.android.explorers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazon.whisperlink.android.util.DeviceUtil;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.RegistrarService;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The mDNS explorer, on loopback (a setting points it there), finds a peer's service that a
 * second responder on loopback announces, and reports the device lost once that responder stops.
 */
@RunWith(RobolectricTestRunner.class)
public class JmdnsExplorerTest {
	private JmDNS peer;

	@After
	public void tearDown() throws Exception {
		// Clears the property so later tests in the same JVM do not run on loopback. It also
		// closes the peer if the test stopped before closing it.
		System.clearProperty(DeviceUtil.LAN_ADDRESS_PROPERTY);
		if (peer != null) peer.close();
	}

	@Test
	public void findsPeerServiceOnLoopback() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.setProperty(DeviceUtil.LAN_ADDRESS_PROPERTY, "127.0.0.1");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi active network is what the explorer looks for before it searches.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Device local = new Device();
		local.uuid = "uuid-local";
		local.friendlyName = "Phone";
		local.routes = new HashMap<String, Route>();
		Route inet = new Route();
		inet.setIpv4("127.0.0.1");
		inet.setUnsecurePort(4321);
		// This route's port 4321 is the port the published device-manager service must carry.
		local.routes.put("inet", inet);
		PlatformCoreManager platform = new PlatformCoreManager("com.example.app", local);
		PlatformManager.setPlatformManager(platform);
		RegistrarService registrar = platform.getRegistrar();

		JmdnsExplorer explorer = new JmdnsExplorer(app);
		explorer.start(registrar, null, null);
		explorer.search(false);

		peer = JmDNS.create(InetAddress.getByName("127.0.0.1"));
		Map<String, String> txt = new HashMap<String, String>();
		txt.put("n", "Living room");
		txt.put("t", "7");
		txt.put("a", "0");
		txt.put("v", "3");
		txt.put("sp", "4443");
		// The instance name carries the sid and uuid separated by ~, and the asserted uuid uuid-tv
		// comes from its second field. The service port 4444 becomes the route's unsecure port,
		// and the TXT value sp 4443 becomes its secure port.
		peer.registerService(ServiceInfo.create("_amzn-wplay._tcp.local.", "tv.svc~uuid-tv~abc~1", 4444, 0, 0, txt));
		// a service whose TXT record carries no name
		txt.remove("n");
		peer.registerService(ServiceInfo.create("_amzn-wplay._tcp.local.", "tv.other~uuid-tv~abc~1", 4445, 0, 0, txt));

		List<Device> known = registrar.getKnownDevices(null);
		// the device is known once its service resolves, and named once its TXT record arrives
		for (int n = 0; n < 150 && (known.isEmpty() || known.get(0).getFriendlyName() == null); n++) {
			// Polls every 100 ms for up to 150 tries, about 15 seconds.
			Thread.sleep(100);
			known = registrar.getKnownDevices(null);
		}
		assertEquals(1, known.size());
		Device tv = known.get(0);
		assertEquals("uuid-tv", tv.getUuid());
		assertEquals("Living room", tv.getFriendlyName());
		assertEquals(4444, tv.getRoutes().get("inet").getUnsecurePort());
		assertEquals(4443, tv.getRoutes().get("inet").getSecurePort());
		// The explorer publishes this device's device-manager service, seen by the peer.
		boolean published = false;
		for (ServiceInfo info : peer.list("_amzn-wplay._tcp.local.", 6000)) {
			// list waits up to 6000 ms for answers, and the OR over all results means any one
			// match is enough. A match needs a name starting with amzn.dmgr~uuid-local~, port 4321
			// and a TXT value n equal to Phone.
			published |= info.getName().startsWith("amzn.dmgr~uuid-local~") && info.getPort() == 4321
					&& "Phone".equals(info.getPropertyString("n"));
		}
		assertTrue(published);
		// A stopped peer is reported lost.
		peer.close();
		for (int n = 0; n < 150 && !known.isEmpty(); n++) {
			// The same 15-second polling gives the explorer time to notice the responder's
			// departure.
			Thread.sleep(100);
			known = registrar.getKnownDevices(null);
		}
		assertEquals(0, known.size());
		// The nameless service was not asked for again and again.
		int resolves = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JmdnsManager")) {
			// Counts this tag's resolve requests for tv.other. More than 5 means the request keeps
			// repeating.
			if (item.msg.startsWith("Requesting to resolve") && item.msg.contains("tv.other~")) resolves++;
		}
		assertTrue("resolved " + resolves + " times", resolves <= 5);
		explorer.stop(true);
	}
}
