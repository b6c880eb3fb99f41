/*
 * Each test gets a fresh loopback NAS server of model NAS-C2 with one user, and afterwards the
 * server stops and the static AppSession is cleared. The tests go from the model lists through
 * login and session checks to the firmware build and the request paths it picks.
 */
package com.welvozo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welvozo.nas.GlobalStateApplication;
import com.welvozo.net.AuthClient;
import com.welvozo.net.FileBrowserRequests;

import java.nio.file.Files;

import nasstub.NasServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules the connect and session jobs rest on, against the NAS stand-in on loopback: model
 * whitelist and legacy lists, login and token check, the current session, the firmware build read
 * at login and the remembered-NAS store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStateApplication.class)
public class SessionRulesTest {
	private NasServer nas;
	private String host;

	@Before
	public void startNas() throws Exception {
		// The model is what login reports, and 51000 is what the firmware test reads back as the
		// build number.
		nas = new NasServer(Files.createTempDirectory("nas"), "NAS-C2", 51000);
		nas.addUser("anna", "secret");
		host = "127.0.0.1:" + nas.start(0);
	}

	@After
	public void stopNas() {
		nas.stop();
		// AppSession is static, so clearing it stops a device set in one test from leaking into
		// the next one's isLoggedIn check.
		AppSession.clearSession(AppSession.getInstance());
	}

	@Test
	public void modelLists() {
		assertTrue(DeviceUtils.isSupportedModel("NAS-C2"));
		assertTrue(DeviceUtils.isSupportedModel("NAS-L1"));
		assertFalse(DeviceUtils.isSupportedModel("NAS-X9"));
		assertTrue(DeviceUtils.isLegacyModel("NAS-L1"));
		assertFalse(DeviceUtils.isLegacyModel("NAS-C2"));
	}

	@Test
	public void loginTokenAndSession() {
		// A wrong password yields a device with an empty token, not null or an exception.
		assertEquals("", new AuthClient(host, false).login("anna", "wrong", true).getToken());

		NasDevice device = new AuthClient(host, false).login("anna", "secret", true);
		assertFalse(device.getToken().equals(""));
		assertEquals("http://" + host, device.getAddress());
		assertEquals("NAS-C2", device.getModel());
		assertTrue(device.isRemembered());
		// The issued token passes the check; an unknown one such as "expired" fails.
		assertTrue(new AuthClient(device.getAddress(), false).checkSession(device.getToken()));
		assertFalse(new AuthClient(device.getAddress(), false).checkSession("expired"));

		assertFalse(AppSession.isLoggedIn());
		// Setting the device fills host, session id, user name and device id from it.
		AppSession.setCurrentDevice(device);
		assertTrue(AppSession.isLoggedIn());
		assertEquals(device.getAddress(), AppSession.getInstance().getHost());
		assertEquals(device.getToken(), AppSession.getInstance().getSessionId());
		assertEquals("anna", AppSession.getInstance().getUserName());
		assertEquals(device.getMac(), AppSession.getInstance().getDeviceId());
		AppSession.remove(device);
		assertFalse(AppSession.isLoggedIn());
		// After removal the current device is not null but has an empty hostname.
		assertEquals("", AppSession.getCurrentDevice().getHostname());
	}

	@Test
	public void unsupportedModelIsRefused() throws Exception {
		NasServer other = new NasServer(Files.createTempDirectory("nas"), "NAS-X9", 51000);
		other.addUser("anna", "secret");
		try {
			NasDevice device = new AuthClient("127.0.0.1:" + other.start(0), false).login("anna", "secret", true);
			assertEquals("", device.getToken());
			// A model outside the whitelist is refused at login with an empty token and error code
			// 101.
			assertEquals("101", device.getErrorCode());
		} finally {
			other.stop();
		}
	}

	@Test
	public void firmwareBuildPicksRequestPaths() {
		// The build is parsed from this server and stored globally before any URL is built.
		GlobalStateApplication.setRevision(GlobalStateApplication.parseRevision("http://" + host));
		assertEquals("51000", GlobalStateApplication.getFirmwareBuildNumber());
		FileBrowserRequests requests = new FileBrowserRequests();
		// NAS-C2 gets /desktop and the legacy NAS-L1 gets /adv, both with the same download CGI.
		assertEquals("/desktop,/cgi-bin/file_download.cgi", requests.buildUrl("http://" + host, "NAS-C2"));
		assertEquals("/adv,/cgi-bin/file_download.cgi", requests.buildUrl("http://" + host, "NAS-L1"));
	}
}
