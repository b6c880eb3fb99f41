/*
 * Builds a platform around a local device, adds a Wi-Fi Direct channel, and registers one local
 * service. It then starts the explorer and feeds DNS-SD TXT records straight into its listener
 * object, the way the framework callback would. It waits for the registrar to list the remote
 * device and checks its name, type, route and service version. Finally it reports the wfd network
 * as gone and expects the known devices to empty.
 */
package com.amazon.whisperlink.core.android.explorers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.wifi.p2p.WifiP2pDevice;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.RegistrarService;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.port.android.transport.TWFDSocketFactory;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Wi-Fi P2P explorer turns a peer's DNS-SD TXT record into a known device and service,
 * and loses the peer's devices when the network goes. The test plays the framework's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidWifiP2pExplorerTest {
	@Test
	public void txtRecordMakesKnownDeviceUntilNetworkGoes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Device local = new Device();
		local.uuid = "uuid-local";
		local.friendlyName = "Phone";
		PlatformCoreManager platform = new PlatformCoreManager("com.example.app", local);
		PlatformManager.setPlatformManager(platform);
		TWFDSocketFactory wfd = new TWFDSocketFactory();
		// Not started: Robolectric's P2P channel has no DNS-SD listener support, so the explorer
		// runs with no channel and skips the framework calls.
		wfd.initialize(app, null);
		platform.addExternalChannel(wfd);
		RegistrarService registrar = platform.getRegistrar();
		Description mine = new Description();
		mine.sid = "phone.svc";
		mine.accessLevel = AccessLevel.ALL.getValue();
		registrar.registerService(mine, "com.example.app");

		AndroidWifiP2pExplorer explorer = new AndroidWifiP2pExplorer();
		// The explorer must be started and searching before any record is fed, or the listener has
		// nothing to report to.
		explorer.start(registrar, null, null);
		explorer.search(true);

		WifiP2pDevice peer = new WifiP2pDevice();
		peer.deviceAddress = "02:00:00:00:00:09";
		// The asserts read these keys back: n becomes the friendly name, u the uuid, t the device
		// type 7 and v the service version 3. The sid tv.svc comes from the first label of the
		// full domain name.
		Map<String, String> txt = new HashMap<String, String>();
		txt.put("n", "Living room");
		txt.put("u", "uuid-tv");
		txt.put("t", "7");
		txt.put("a", "0");
		txt.put("v", "3");
		txt.put("dpv", "1");
		AndroidWifiP2pExplorer$2 txtListener = new AndroidWifiP2pExplorer$2(explorer);
		txtListener.onDnsSdTxtRecordAvailable("tv.svc._amzn-wplay._tcp.local.", txt, peer);
		// The local device's own record is ignored.
		Map<String, String> own = new HashMap<String, String>(txt);
		own.put("u", "uuid-local");
		txtListener.onDnsSdTxtRecordAvailable("phone.svc._amzn-wplay._tcp.local.", own, peer);

		List<Device> known = registrar.getKnownDevices(null);
		// The device is added asynchronously, so the list is polled every 20 ms for up to 100
		// tries, about two seconds.
		for (int n = 0; n < 100 && known.isEmpty(); n++) {
			Thread.sleep(20);
			known = registrar.getKnownDevices(null);
		}
		// Exactly one device means the record carrying the local uuid added nothing.
		assertEquals(1, known.size());
		Device tv = known.get(0);
		assertEquals("Living room", tv.getFriendlyName());
		assertEquals(7, tv.getDeviceType());
		// The peer's MAC from the framework device becomes the hardware address of its wfd route.
		assertEquals("02:00:00:00:00:09", tv.getRoutes().get("wfd").getHardwareAddr());
		Description svc = registrar.getService(new DescriptionFilter("tv.svc", tv));
		assertEquals(3, svc.getVersion());
		assertTrue(explorer.discoveredMacAddrs.contains("02:00:00:00:00:09"));

		// Losing the wfd network must drop the device found only over it.
		explorer.onNetworkDisconnected("wfd");
		assertTrue(registrar.getKnownDevices(null).isEmpty());
		explorer.stop(true);
	}
}
