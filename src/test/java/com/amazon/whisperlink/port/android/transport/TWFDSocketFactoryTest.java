/*
 * Starts TWFDSocketFactory under Robolectric and sends the Wi-Fi Direct broadcasts that make its
 * connection manager report enabled and connected. It then gives the shadow P2P manager a formed
 * group whose owner is a peer at the loopback address. A transport opened to that peer's MAC
 * reaches the factory's own server on the same host, and a second thread reads the bytes written
 * to it. The factory must also rank above TLocalSocketFactory.
 */
package com.amazon.whisperlink.port.android.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Looper;

import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.transport.TransportOptions;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.a.c.c;
import org.apache.a.c.e;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * A Wi-Fi Direct socket to a peer that owns the group. Robolectric's P2P manager plays the
 * framework: the peer's group owner address is loopback, where this factory's server listens.
 */
@RunWith(RobolectricTestRunner.class)
public class TWFDSocketFactoryTest {
	/**
	 * The same MAC names the group owner in the shadow group and the target in the route.
	 */
	private static final String PEER_MAC = "02:00:00:00:00:07";

	@Test
	public void socketToGroupOwnerCarriesBytes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TWFDSocketFactory factory = new TWFDSocketFactory();
		factory.initialize(app, null);
		factory.start();
		WifiDirectConnectionManager manager = factory.getCommunicationManager();

		// The receivers run only when the main looper idles, which happens after both broadcasts
		// and before the manager is checked.
		app.sendBroadcast(new Intent("android.net.wifi.p2p.STATE_CHANGED").putExtra("wifi_p2p_state", 2));
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED);
		app.sendBroadcast(new Intent("android.net.wifi.p2p.CONNECTION_STATE_CHANGE").putExtra("networkInfo", connected));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(manager.isEnabled());
		assertTrue(manager.isConnected());

		WifiP2pInfo info = new WifiP2pInfo();
		info.groupFormed = true;
		info.isGroupOwner = false;
		info.groupOwnerAddress = InetAddress.getLoopbackAddress();
		// Both the connection info and the group info are tied to the manager's channel. This side
		// is a client, not the owner, and the owner's address is loopback.
		shadowOf(manager.getManager()).setConnectionInfo(manager.getChannel(), info);
		WifiP2pDevice owner = new WifiP2pDevice();
		owner.deviceAddress = PEER_MAC;
		WifiP2pGroup group = new WifiP2pGroup();
		group.setOwner(owner);
		group.setIsGroupOwner(false);
		shadowOf(manager.getManager()).setGroupInfo(manager.getChannel(), group);

		final c server = factory.getServerTransport();
		final AtomicReference<String> got = new AtomicReference<String>();
		Thread peer = new Thread(new Runnable() {
			public void run() {
				e s = server.accept();
				byte[] buf = new byte[4];
				int n = 0;
				while (n < 4) n += s.read(buf, n, 4 - n);
				got.set(new String(buf));
				s.close();
			}
		});
		peer.start();

		Route route = new Route();
		route.setHardwareAddr(PEER_MAC);
		// The route's unsecure port is the server's local port, so a connection to the owner's
		// loopback address lands on the server that the peer thread is accepting on.
		route.setUnsecurePort(((org.apache.a.c.b) server).b().getLocalPort());
		e socket = factory.getTransport(new TransportOptions(route, 2000, 2000));
		socket.open();
		assertTrue(socket.isOpen());
		socket.write("ping".getBytes(), 0, 4);
		socket.flush();
		// join waits at most 5 s for the peer thread, which stores what it read before closing its
		// end.
		peer.join(5000);
		assertEquals("ping", got.get());
		socket.close();
		server.close();
		// Wi-Fi Direct ranks above the local-socket channel.
		assertTrue(factory.compareTo(new TLocalSocketFactory()) > 0);
		factory.stop();
	}
}
