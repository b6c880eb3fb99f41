package com.welvozo.nas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.welvozo.net.DeviceDiscovery;
import com.welvozo.util.AppSession;
import com.welvozo.util.NasDevice;
import com.welvozo.util.RememberedNasStore;
import com.zyxel.zCloud.R;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;

import nasstub.NasDiscovery;
import nasstub.NasServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J1 and J2: the device list finds the stand-in on the LAN (loopback here) and logs in to it.
 * J4: a remembered NAS is removed from the remembered list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStateApplication.class)
public class FindNasJobTest {
	private NasServer nas;
	private NasDiscovery replier;
	private int port;
	private ActivityController<FindNASActivity> controller;

	@Before
	public void startNas() throws Exception {
		nas = new NasServer(Files.createTempDirectory("nas"), "NAS-C2", 51000);
		nas.addUser("anna", "secret");
		port = nas.start(0);
		replier = new NasDiscovery(nas, 0, 50127);
		replier.start();
		DeviceDiscovery.broadcastAddress = "127.0.0.1";
		DeviceDiscovery.broadcastPort = replier.getPort();
	}

	@After
	public void stopNas() throws Exception {
		if (controller != null)
			controller.pause().stop();
		replier.stop();
		nas.stop();
		// the discovery listener sees its stop flag after one more packet
		DatagramSocket socket = new DatagramSocket();
		socket.send(new DatagramPacket(new byte[4], 4, InetAddress.getLoopbackAddress(), 50127));
		socket.close();
		AppSession.clearSession(AppSession.getInstance());
	}

	private void idle() throws InterruptedException {
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void findAndLogIn() throws Exception {
		controller = Robolectric.buildActivity(FindNASActivity.class).setup();
		FindNASActivity activity = controller.get();

		NasDevice found = null;
		for (int i = 0; i < 100 && found == null; i++) {
			idle();
			ListAdapter list = activity.nasListView.getRefreshableView().getAdapter();
			for (int j = 0; j < list.getCount(); j++)
				if (list.getItem(j) instanceof NasDevice)
					found = (NasDevice) list.getItem(j);
		}
		assertEquals("127.0.0.1", found.getIp());
		assertEquals("NAS-C2", found.getModelId());

		activity.showLoginDialog(found.getHostname(), "127.0.0.1:" + port);
		idle();
		((EditText) activity.alertDialog.findViewById(R.id.username)).setText("anna");
		((EditText) activity.alertDialog.findViewById(R.id.password)).setText("secret");
		((CheckBox) activity.alertDialog.findViewById(R.id.keeplogin)).setChecked(true);
		activity.alertDialog.findViewById(R.id.login_btn).performClick();
		for (int i = 0; i < 200 && !activity.isFinishing(); i++)
			idle();

		assertTrue(AppSession.isLoggedIn());
		assertEquals("http://127.0.0.1:" + port, AppSession.getInstance().getHost());
		assertEquals(21, shadowOf(activity).getResultCode());
		assertEquals(1, RememberedNasStore.load(activity).size());
		assertEquals("anna", RememberedNasStore.load(activity).get(0).getUsername());
	}

	@Test
	public void forgetRememberedNas() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		NasDevice home = new NasDevice("Home", "http://10.0.0.2", "NAS-C2", "02:00:00:00:00:01", "t1", true, true, "");
		NasDevice office = new NasDevice("Office", "http://10.0.0.3", "NAS-L1", "02:00:00:00:00:02", "t2", true, true, "");
		RememberedNasStore.save(context, home);
		RememberedNasStore.save(context, office);

		RememberedNasActivity activity = Robolectric.buildActivity(RememberedNasActivity.class).setup().get();
		assertEquals(2, activity.savedNasList.size());
		activity.showDeleteDialog(activity.savedNasList.get(0));
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(1, activity.savedNasList.size());
		assertEquals(1, RememberedNasStore.load(context).size());
		assertEquals("Office", RememberedNasStore.load(context).get(0).getName());
	}
}
