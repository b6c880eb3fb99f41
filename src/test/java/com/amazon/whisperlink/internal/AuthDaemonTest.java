/*
 * Tests the auth daemon services end to end between two in-process peers. Each Peer makes its own
 * PlatformCoreManager and installs it as the global platform, so the peer built last, A here, is
 * the process-wide one. Each peer serves the external and internal auth services over TLS on a
 * loopback port, using a fresh self-signed key. Its device records are kept in a map the test can
 * inspect. Connections and servers are gathered in lists and closed in tearDown. The single test
 * steps through tokens, nonces, versions, revocation and the internal route, and each step depends
 * on the state the earlier ones left behind.
 */
package com.amazon.whisperlink.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.amazon.whisperlink.core.platform.AuthDataStorageProvider;
import com.amazon.whisperlink.core.platform.AuthenticationFeatures;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.feature.GuestAccountInfoProvider;
import com.amazon.whisperlink.platform.AccountInfoProvider;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.authentication.DeviceAuthenticationRecord;
import com.amazon.whisperlink.port.android.SimpleX509TrustManager;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.AuthDaemonInternal$Client;
import com.amazon.whisperlink.service.AuthDaemonInternal$Client$Factory;
import com.amazon.whisperlink.service.AuthResult;
import com.amazon.whisperlink.service.AuthResultCode;
import com.amazon.whisperlink.service.AuthToken;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.service.Security;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.TransportUtil;
import com.android.org.bouncycastle.asn1.x509.X509Name;
import com.android.org.bouncycastle.x509.X509V3CertificateGenerator;

import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.a.c.b;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Two peers, each with its platform, auth data and a WPServer on a loopback TLS port. An
 * app on A gets a token for a service on B (A runs the device handshake with B's amzn.auth.ex),
 * B's app checks it; then revoking, the current levels and the internal route.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthDaemonTest {
	private final java.util.List<Connection> connections = new java.util.ArrayList<Connection>();
	private final java.util.List<WPServer> servers = new java.util.ArrayList<WPServer>();

	@After
	public void tearDown() {
		// Connections are closed before servers are stopped, for every one opened during the test.
		for (Connection c : connections) c.close();
		for (WPServer s : servers) s.stop();
	}

	/**
	 * Builds a TLS context from a fresh 2048-bit RSA key and a self-signed certificate whose
	 * issuer and subject are both CN=cn. The certificate is valid from one minute ago for one day,
	 * and the back-dated start keeps small clock differences from making it not yet valid. The key
	 * entry and the KeyManagerFactory use the same password, which init needs to unlock the key.
	 */
	static SSLContext sslContext(String cn) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair pair = kpg.generateKeyPair();
		X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
		gen.setSerialNumber(BigInteger.ONE);
		gen.setIssuerDN(new X509Name("CN=" + cn));
		gen.setSubjectDN(new X509Name("CN=" + cn));
		gen.setPublicKey(pair.getPublic());
		gen.setNotBefore(new Date(System.currentTimeMillis() - 60000));
		gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000));
		gen.setSignatureAlgorithm("SHA256WithRSA");
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		ks.load(null);
		ks.setKeyEntry("me", pair.getPrivate(), "pw".toCharArray(), new Certificate[] { gen.generate(pair.getPrivate()) });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "pw".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		// The peer presents its own certificate and checks the other side with
		// SimpleX509TrustManager. A null random source makes the context use its default
		// SecureRandom.
		ctx.init(kmf.getKeyManagers(), new TrustManager[] { new SimpleX509TrustManager() }, null);
		return ctx;
	}

	/** The host's part of a device: its platform, features, and the auth services served on TLS. */
	class Peer {
		final Device device = new Device();
		final PlatformCoreManager platform;
		/**
		 * Backs MemoryStorage and is read directly by the test, which polls it while records are
		 * written asynchronously.
		 */
		final Map<String, DeviceAuthenticationRecord> stored = new ConcurrentHashMap<String, DeviceAuthenticationRecord>();

		Peer(String uuid, boolean guests) throws Exception {
			device.uuid = uuid;
			device.friendlyName = "Device " + uuid;
			device.routes = new HashMap<String, Route>();
			platform = new PlatformCoreManager("app." + uuid, device);
			// Sets the process-wide platform to this peer's, so every new Peer replaces the
			// previous one's.
			PlatformManager.setPlatformManager(platform);
			platform.addFeature(SSLContext.class, sslContext(uuid));
			// NoAccount never reports a shared household or account, and records go into stored.
			platform.addFeature(AuthenticationFeatures.class, new AuthenticationFeatures(new NoAccount(), new MemoryStorage(stored)));
			// Only B is built with guests, and Guests grants guest privileges to every device.
			if (guests) platform.addFeature(GuestAccountInfoProvider.class, new Guests());
			AuthenticationData authData = new AuthenticationData(new NonceManager());
			b socket = TransportUtil.getTCPServerSocket(0, 0, InetAddress.getLoopbackAddress(), null);
			Route inet = new Route();
			inet.setIpv4("127.0.0.1");
			// The inet route advertises this server's port as the secure port, and that is how the
			// other peer's connections find it.
			inet.setSecurePort(socket.b().getLocalPort());
			device.routes.put("inet", inet);
			WPServer server = new WPServer(socket, "inet");
			// Both services share one authData instance, so tokens handed out by the internal
			// service are checked against the same state the external handshake fills.
			server.addService(new AuthDaemonExternalService(authData));
			server.addService(new AuthDaemonInternalService(authData));
			server.start();
			servers.add(server);
		}

		/** A client of this device's amzn.auth.in, as a local app would use it. */
		AuthDaemonInternal$Client internal() {
			Description d = new Description();
			d.sid = AuthDaemonInternalService.SERVICE_DESCRIPTION.sid;
			d.security = Security.EXTERNAL_ENCRYPTION.getValue();
			// Each call opens a new connection with external encryption over the device's inet
			// route. The connection is recorded for tearDown, so repeated calls leave several open
			// until the test ends.
			Connection c = new Connection(device, d, new AuthDaemonInternal$Client$Factory());
			connections.add(c);
			return (AuthDaemonInternal$Client) c.connect();
		}
	}

	static class NoAccount implements AccountInfoProvider {
		/**
		 * Every account query returns null or false, so no two peers count as sharing a household
		 * or account.
		 */
		public String generateEncryptedHouseholdInfo(String l, String r, long n) { return null; }
		public String generateEncryptedAccountInfo(String l, String r, long n) { return null; }
		public boolean sameHousehold(String f, String l, String r, long n) { return false; }
		public boolean sameAccount(String f, String l, String r, long n) { return false; }
	}

	static class Guests implements GuestAccountInfoProvider {
		public boolean connectedPrivately(String channel, Device device) { return false; }
		public boolean hasGuestPrivileges(Device device) { return true; }
		public void addNewRequest(Device device) {}
		public boolean listenForRequest(Device device, long timeout) { return false; }
	}

	static class MemoryStorage implements AuthDataStorageProvider {
		final Map<String, DeviceAuthenticationRecord> map;
		MemoryStorage(Map<String, DeviceAuthenticationRecord> map) { this.map = map; }
		/**
		 * Returns a copy, so callers iterating the entries do not see later writes. addRecord
		 * returns false when a record already existed for the uuid, but it still replaces that
		 * record.
		 */
		public Map<String, DeviceAuthenticationRecord> getAllEntries() { return new HashMap<String, DeviceAuthenticationRecord>(map); }
		public boolean addRecord(String uuid, DeviceAuthenticationRecord r) { return map.put(uuid, r) == null; }
		public boolean replaceRecord(String uuid, DeviceAuthenticationRecord r) { map.put(uuid, r); return true; }
		public boolean removeRecord(String uuid) { return map.remove(uuid) != null; }
	}

	@Test
	public void tokensBetweenTwoPeers() throws Exception {
		// B is built first, so A's platform ends up global.
		Peer b = new Peer("uuid-B", true);
		Description svc = new Description();
		svc.sid = "test.svc";
		svc.accessLevel = AccessLevel.ALL.getValue();
		// The service serves versions 1 to 2. Checks at version 1 pass, and version 3 is refused
		// below.
		svc.setVersion((short) 2);
		svc.setMinSupportedVersion((short) 1);
		b.platform.getRegistrar().registerService(svc, "com.example.svc");
		Peer a = new Peer("uuid-A", false);

		// A's app asks for a token for B's service: A and B run authDevice over TLS first.
		AuthToken token = a.internal().getToken(svc, b.device, false);
		assertNotNull(token.hashedSecret);
		AuthDaemonInternal$Client bApp = b.internal();
		// The arguments are the token, the sid, the asking device's uuid and the version. Between
		// the two peers the highest current level comes back as 100.
		AuthResult ok = bApp.checkToken(token, "test.svc", "uuid-A", 1);
		assertEquals(AuthResultCode.SUCCESS, ok.result);
		assertEquals(100, ok.currentHighLevel);
		// A nonce older than the newest serves once; a version the service does not serve is refused.
		AuthToken next = a.internal().getToken(svc, b.device, false);
		assertEquals(AuthResultCode.SUCCESS, bApp.checkToken(next, "test.svc", "uuid-A", 1).result);
		// Example: token was issued before next, so once next has passed, the older token's nonce
		// is rejected.
		assertEquals(AuthResultCode.INVALID_NONCE, bApp.checkToken(token, "test.svc", "uuid-A", 1).result);
		assertEquals(AuthResultCode.NOT_AUTHORIZED, bApp.checkToken(next, "test.svc", "uuid-A", 3).result);

		assertEquals(Integer.valueOf(100), bApp.getCurrentAuths().get("uuid-A"));
		assertEquals(Integer.valueOf(100), a.internal().getCurrentAuths().get("uuid-B"));
		// The record is stored after the check returns, so the map is polled every 20 ms for up to
		// 50 tries, about one second.
		for (int n = 0; n < 50 && !b.stored.containsKey("uuid-A"); n++) Thread.sleep(20);
		assertTrue(b.stored.containsKey("uuid-A"));

		// A forged fingerprint revokes the record.
		AuthToken forged = a.internal().getToken(svc, b.device, false);
		// Only the first four characters of the hashed secret change, so the mismatch alone makes
		// the check fail.
		forged.hashedSecret = "AAAA" + forged.hashedSecret.substring(4);
		assertEquals(AuthResultCode.INVALID_AUTHORIZATION_RECORD, bApp.checkToken(forged, "test.svc", "uuid-A", 1).result);
		// The failed check also removed A from B's current authorizations.
		assertEquals(null, bApp.getCurrentAuths().get("uuid-A"));

		// A new handshake, then B revokes A.
		assertTrue(a.internal().revokeToken("uuid-B"));
		AuthToken again = a.internal().getToken(svc, b.device, false);
		assertEquals(AuthResultCode.SUCCESS, bApp.checkToken(again, "test.svc", "uuid-A", 1).result);
		assertTrue(bApp.revokeToken("uuid-A"));
		// A can still obtain a token after B's revoke, but B has no record left to check it
		// against.
		AuthToken late = a.internal().getToken(svc, b.device, false);
		assertEquals(AuthResultCode.NO_AUTHORIZATION_RECORD, bApp.checkToken(late, "test.svc", "uuid-A", 1).result);

		// The internal route: a token from this device for this device, at the account level.
		Description local = new Description();
		local.sid = "local.svc";
		local.accessLevel = AccessLevel.LOCAL.getValue();
		a.platform.getRegistrar().registerService(local, "com.example.local");
		AuthDaemonInternal$Client aApp = a.internal();
		// A LOCAL service checked on the same device at version 0 reports level 1337, where the
		// checks between peers reported 100.
		AuthToken internal = aApp.getTokenForInternalRoute(local);
		AuthResult res = aApp.checkToken(internal, "local.svc", "uuid-A", 0);
		assertEquals(AuthResultCode.SUCCESS, res.result);
		assertEquals(1337, res.currentHighLevel);
	}
}
