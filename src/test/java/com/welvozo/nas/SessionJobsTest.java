package com.welvozo.nas;

import static com.welvozo.nas.TransferSettingsAboutJobsTest.bindServiceOf;
import static com.welvozo.nas.TransferSettingsAboutJobsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvozo.net.AuthClient;
import com.welvozo.net.DeviceDiscovery;
import com.welvozo.net.HttpConnection;
import com.welvozo.util.AesCrypto;
import com.welvozo.util.AppSession;
import com.welvozo.util.NasDevice;
import com.welvozo.util.RememberedNasStore;
import com.welvozo.util.SettingsDbHelper;
import com.welvozo.util.TaskQueueDbHelper;
import com.welvozo.util.TransferState;
import com.zyxel.zCloud.R;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The connect and session jobs, each from the launcher through the screens as the app joins them,
 * against NAS stand-ins on loopback: find a NAS, log in, switch NAS, remembered NAS,
 * session restore and re-login, log out and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
	private NasServer nas;
	private Path root;
	private String address;
	private NasDiscovery discovery;
	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> running;
	private final List<ActivityController<FindNASActivity>> deviceLists = new ArrayList<ActivityController<FindNASActivity>>();

	@Before
	public void startNas() throws Exception {
		nas = new NasServer(root = Files.createTempDirectory("nas"), "NAS-C2", 51000);
		nas.addUser("anna", "secret");
		address = "http://127.0.0.1:" + nas.start(0);
		discovery = new NasDiscovery(nas, 0, 50127);
		discovery.start();
		DeviceDiscovery.broadcastAddress = "127.0.0.1";
		DeviceDiscovery.broadcastPort = discovery.getPort();
	}

	@After
	public void stopNas() throws Exception {
		discovery.stop();
		nas.stop();
		DatagramSocket socket = new DatagramSocket();
		for (ActivityController<FindNASActivity> list : deviceLists) {
			list.pause().stop();
			// its discovery listener sees the stop flag after one more packet
			socket.send(new DatagramPacket(new byte[4], 4, InetAddress.getLoopbackAddress(), 50127));
		}
		socket.close();
		// the tabs are static fragments: the next test's main screen takes them up
		if (running != null)
			running.pause().stop().destroy();
		AppSession.clearSession(AppSession.getInstance());
	}

	@Test
	public void findNas() throws Exception {
		// a NAS logged in to before is remembered
		RememberedNasStore.save(app, new AuthClient(address, false).login("anna", "secret", true));
		FindNASActivity find = deviceList(launch());
		NasDevice listed = assertListed(find);

		// the refresh item and pull-to-refresh search again: the list is built anew
		shadowOf(find).clickMenuItem(R.id.menu_load);
		assertNotSame(listed, listed = assertListed(find));
		pull(find.nasListView);
		assertNotSame(listed, assertListed(find));
	}

	// A finger pulls the list down from its top and lets go.
	private static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		int[] ys = {10, 30, 40, 400, 400};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], 100, ys[i], 0));
	}

	// The remembered NAS, shown online, and the one that answers discovery; returns the remembered one.
	private static NasDevice assertListed(FindNASActivity find) throws Exception {
		NasDevice remembered = null;
		NasDevice found = null;
		for (int i = 0; i < 100 && (found == null || !remembered.isOnline()); i++) {
			idle(50);
			ListAdapter rows = find.nasListView.getRefreshableView().getAdapter();
			for (int j = 0; j < rows.getCount(); j++) {
				if (!(rows.getItem(j) instanceof NasDevice))
					continue;
				NasDevice nas = (NasDevice) rows.getItem(j);
				if (nas.isRemembered())
					remembered = nas;
				else
					found = nas;
			}
		}
		assertTrue(remembered.isOnline());
		assertEquals("127.0.0.1", found.getIp());
		assertEquals("NAS-C2", found.getModelId());
		return remembered;
	}

	@Test
	public void loggingIn() throws Exception {
		MainActivity main = launch();
		FindNASActivity find = deviceList(main);

		// tapping the NAS found on the LAN asks for its login, at its address
		for (int i = 0; i < 100 && row(find, "127.0.0.1") == null; i++)
			idle(50);
		row(find, "127.0.0.1").performClick();
		idle(200);
		Dialog login = ((DialogFragment) find.getFragmentManager().findFragmentByTag("login")).getDialog();
		assertTrue(login.isShowing());
		assertEquals("127.0.0.1", ((EditText) login.findViewById(R.id.address)).getText().toString());
		assertFalse(login.findViewById(R.id.address).isEnabled());
		login.findViewById(R.id.cancel_btn).performClick();
		idle(0);
		assertFalse(login.isShowing());

		// the stand-in does not listen on the NAS's own port, so its address is typed in
		login = addNasDialog(find);
		click(login, "", "anna", "secret");
		assertEquals(find.getString(R.string.login_fail_code100), errorTitle());
		click(login, address, "anna", "wrong");
		assertEquals(find.getString(R.string.login_fail_code1), errorTitle());
		assertFalse(FindNASActivity.progressDialog.isShowing());
		assertFalse(AppSession.isLoggedIn());

		EditText addressEdit = (EditText) login.findViewById(R.id.address);
		((CheckBox) login.findViewById(R.id.https)).setChecked(true);
		assertTrue(addressEdit.getText().toString().startsWith("https://127.0.0.1:"));
		((CheckBox) login.findViewById(R.id.https)).setChecked(false);
		assertEquals(address, addressEdit.getText().toString());
		((CheckBox) login.findViewById(R.id.showpassword)).setChecked(true);
		EditText password = (EditText) login.findViewById(R.id.password);
		assertTrue((password.getInputType() & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

		// an upload queued in an earlier session, still pending, goes on after the login
		NasDevice earlier = new AuthClient(address, false).login("anna", "secret", true);
		Path queued = Files.write(Files.createTempDirectory("phone").resolve("a.txt"), "abc".getBytes("US-ASCII"));
		Files.createDirectories(root.resolve("Public"));
		ContentValues row = new ContentValues();
		String[] columns = {"file_path", "target_folder", "share_folder", "title", "type", "status", "upload_path", "file_size",
				"target_model", "target_ip", "target_token", "target_mac"};
		String[] values = {queued.toString(), "", "Public", "a.txt", "file", "PENDING", "Public", "3",
				earlier.getModelId(), address, earlier.getToken(), earlier.getMac()};
		for (int i = 0; i < columns.length; i++)
			row.put(columns[i], values[i]);
		new TaskQueueDbHelper(app).getWritableDatabase().insert("UploadQueue", null, row);

		click(login, address, "anna", "secret");
		returnToMain(main, find);
		for (int i = 0; i < 100 && !Files.exists(root.resolve("Public/a.txt")); i++)
			idle(50);
		assertEquals("abc", new String(Files.readAllBytes(root.resolve("Public/a.txt")), "US-ASCII"));
		assertFalse("no connecting spinner left", FindNASActivity.progressDialog.isShowing());
		assertEquals(address, AppSession.getInstance().getHost());
		assertEquals("online", main.stateStore.getState());
		assertTrue(main.currentFragment instanceof ViewPagerFragment);
	}

	@Test
	public void switchNas() throws Exception {
		Path otherRoot = Files.createTempDirectory("nas");
		NasServer other = new NasServer(otherRoot, "NAS-C2", 51000);
		other.addUser("ben", "pass");
		String otherAddress = "http://127.0.0.1:" + other.start(0);
		Files.write(Files.createDirectories(root.resolve("Music")).resolve("Alpha.mp3"), new byte[1024]);
		Files.write(Files.createDirectories(otherRoot.resolve("Music")).resolve("Bravo.mp3"), new byte[1024]);
		try {
			// the other NAS was logged in to before, its login kept
			NasDevice kept = new AuthClient(otherAddress, false).login("ben", "pass", true);
			kept.setCredentials("ben", AesCrypto.encrypt("CHANGE_ME_KEY_16", "pass"));
			RememberedNasStore.save(app, kept);

			MainActivity main = launch();
			FindNASActivity find = deviceList(main);
			click(addNasDialog(find), address, "anna", "secret");
			returnToMain(main, find);
			NasDevice first = AppSession.getCurrent();
			// the Music tab lists all songs of the first NAS
			shadowOf(main).clickMenuItem(R.id.action_sorting);
			idle(100);
			ListView modes = ShadowAlertDialog.getLatestAlertDialog().getListView();
			modes.performItemClick(modes.getAdapter().getView(0, null, modes), 0, 0);
			idle(1500);
			assertEquals("[Alpha]", songs());

			// the drawer's NAS row, with the NAS tabs open, opens the device list
			shadowOf((ListView) main.drawerView).performItemClick(1);
			find = deviceList(main);
			row(find, otherAddress).performClick();
			idle(0);
			Dialog logout = ((DialogFragment) find.getFragmentManager().findFragmentByTag("logout")).getDialog();
			((AlertDialog) logout).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			returnToMain(main, find);

			assertEquals(otherAddress, AppSession.getInstance().getHost());
			assertEquals("ben", AppSession.getInstance().getUserName());
			assertFalse("logged out of the first", new AuthClient(first.getAddress(), false).checkSession(first.getToken()));
			assertEquals("online", main.stateStore.getState());
			assertTrue(main.currentFragment instanceof ViewPagerFragment);
			idle(1500);
			assertEquals("the other NAS's songs", "[Bravo]", songs());

			// back to the first while the other is away, cancelled while the check waits for the
			// logout: no login is asked for and the list stays
			shadowOf((ListView) main.drawerView).performItemClick(1);
			find = deviceList(main);
			row(find, address).performClick();
			idle(0);
			other.stop();
			logout = ((DialogFragment) find.getFragmentManager().findFragmentByTag("logout")).getDialog();
			((AlertDialog) logout).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < 100 && find.loginState != LoginType.LOGINCHECK; i++)
				Thread.sleep(10);
			FindNASActivity.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle(11000);
			assertNull(find.getFragmentManager().findFragmentByTag("login"));
			assertFalse(find.isFinishing());
		} finally {
			other.stop();
		}
	}

	private static String songs() {
		List<String> titles = new ArrayList<String>();
		for (Object song : ItemListFragment.musicState.musicItems)
			titles.add(((TransferState) song).getSessionId());
		return titles.toString();
	}

	@Test
	public void rememberedNas() throws Exception {
		NasServer other = new NasServer(Files.createTempDirectory("nas"), "NAS-C2", 51000);
		other.addUser("ben", "pass");
		String otherAddress = "http://127.0.0.1:" + other.start(0);
		try {
			// the other NAS was logged in to before; its instant-upload settings are kept
			NasDevice kept = new AuthClient(otherAddress, false).login("ben", "pass", true);
			RememberedNasStore.save(app, kept);
			SQLiteDatabase db = new SettingsDbHelper(app).getWritableDatabase();
			db.execSQL("INSERT INTO Settings (mac_one, mac_two, switch, to_share, to_path, from_folder, upload_device_file, wifi_switch, last_upload_item)"
					+ " VALUES (?, ?, '1', 'Public', '/', 'Camera', '0', '1', '0')", new Object[] {kept.getMac(), kept.getMac()});

			MainActivity main = launch();
			FindNASActivity find = deviceList(main);
			click(addNasDialog(find), address, "anna", "secret");
			returnToMain(main, find);

			// the device list's remove item lists the remembered NAS
			shadowOf((ListView) main.drawerView).performItemClick(1);
			find = deviceList(main);
			shadowOf(find).clickMenuItem(R.id.remove);
			RememberedNasActivity remembered = Robolectric.buildActivity(RememberedNasActivity.class, shadowOf(find).getNextStartedActivity()).setup().get();
			assertEquals(2, remembered.savedNasList.size());

			// removing the other one removes its stored login and settings
			remove(remembered, otherAddress);
			assertEquals(1, RememberedNasStore.load(app).size());
			assertEquals(0, DatabaseUtils.queryNumEntries(db, "Settings", "mac_one = ?", new String[] {kept.getMac()}));

			// removing the one in use logs out of it
			remove(remembered, address);
			for (int i = 0; i < 100 && AppSession.isLoggedIn(); i++)
				idle(50);
			assertEquals(0, RememberedNasStore.load(app).size());
			assertEquals("offline", main.stateStore.getState());
		} finally {
			other.stop();
		}
	}

	private static void remove(RememberedNasActivity remembered, String address) throws Exception {
		row(remembered, address).findViewById(R.id.nas_item_delete).performClick();
		idle(0);
		Dialog confirm = ((DialogFragment) remembered.getFragmentManager().findFragmentByTag("check delete")).getDialog();
		((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	@Test
	public void sessionRestore() throws Exception {
		// logged in with "Keep me logged in"; the program is started again, a new process with no
		// session in memory: it starts into the kept session, with no dialog and no device list
		MainActivity main = launch();
		FindNASActivity find = deviceList(main);
		Dialog login = addNasDialog(find);
		((CheckBox) login.findViewById(R.id.keeplogin)).setChecked(true);
		click(login, address, "anna", "secret");
		returnToMain(main, find);
		AppSession.clearSession(AppSession.getInstance());
		main = launch();
		idle(1000);
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertNull(main.getFragmentManager().findFragmentByTag("login"));
		assertEquals("online", main.stateStore.getState());
		assertTrue(main.currentFragment instanceof ViewPagerFragment);

		// the NAS ends the session: at the next start the stored password cannot be read back
		// (placeholder key), so the login dialog asks for it
		expire(AppSession.getCurrent());
		main = launch();
		relogin(main);

		// the token times out while in use (a NAS request answered 302): the re-login path again
		expire(AppSession.getCurrent());
		GlobalStateApplication.sendErrorBroadcast(302);
		relogin(main);

		// the NAS is offline: the downloaded content, with a retry
		nas.stop();
		main = launch();
		idle(500);
		assertEquals("offline", main.stateStore.getState());
		assertTrue(main.currentFragment instanceof BrowserMainFragment);
		assertEquals(main.getString(R.string.nas_disconnect), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private void expire(NasDevice session) {
		new HttpConnection(address).postRequest("/adv,/cgi-bin/setuser.cgi", "perform=logout", session.getToken());
		assertFalse(new AuthClient(address, false).checkSession(session.getToken()));
	}

	// The re-login dialog of the main screen: the password typed again brings the session back.
	private void relogin(MainActivity main) throws Exception {
		for (int i = 0; i < 100 && main.getFragmentManager().findFragmentByTag("login") == null; i++)
			idle(50);
		Dialog login = ((DialogFragment) main.getFragmentManager().findFragmentByTag("login")).getDialog();
		assertTrue(login.isShowing());
		((EditText) login.findViewById(R.id.username)).setText("anna");
		((EditText) login.findViewById(R.id.password)).setText("secret");
		login.findViewById(R.id.login_btn).performClick();
		String expired = AppSession.getInstance().getToken();
		for (int i = 0; i < 100 && AppSession.getInstance().getToken().equals(expired); i++)
			idle(50);
		idle(200);
		assertTrue(new AuthClient(address, false).checkSession(AppSession.getInstance().getToken()));
		assertEquals("online", main.stateStore.getState());
		assertTrue(main.currentFragment instanceof ViewPagerFragment);
		assertNull(main.connectingDialog);
	}

	@Test
	public void logOutAndExit() throws Exception {
		MainActivity main = launch();
		FindNASActivity find = deviceList(main);
		click(addNasDialog(find), address, "anna", "secret");
		returnToMain(main, find);
		NasDevice session = AppSession.getCurrent();

		// the button of the drawer's NAS row logs out of the NAS and opens the device list
		ListView drawer = (ListView) main.drawerView;
		drawer.getAdapter().getView(1, null, drawer).findViewById(R.id.drawer_button).performClick();
		for (int i = 0; i < 100 && AppSession.isLoggedIn(); i++)
			idle(50);
		assertFalse(new AuthClient(address, false).checkSession(session.getToken()));
		find = deviceList(main);
		find.onBackPressed();
		shadowOf(main).receiveResult(new Intent(main, FindNASActivity.class), Activity.RESULT_CANCELED, null);
		idle(200);
		assertEquals("offline", main.stateStore.getState());
		assertTrue(main.currentFragment instanceof BrowserMainFragment);

		// exit: the players stop and the app closes
		main.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(MusicService.class.getName(), shadowOf((Application) app).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	// Starts the app from its launcher; a main screen still open from before closes first.
	private MainActivity launch() throws Exception {
		if (running != null)
			running.pause().stop().destroy();
		// the main screen binds the two players, in this process as on a device
		bindServiceOf(MusicService.class, Robolectric.buildService(MusicService.class).create().get());
		bindServiceOf(RemoteControlService.class, Robolectric.buildService(RemoteControlService.class).create().get());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_DELAY));
		Intent toMain = shadowOf(splash).getNextStartedActivity();
		shadowOf(splash).getNextStartedActivityForResult();
		running = Robolectric.buildActivity(MainActivity.class, toMain).setup();
		return running.get();
	}

	private FindNASActivity deviceList(MainActivity main) throws Exception {
		ShadowActivity.IntentForResult toFind = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(FindNASActivity.class.getName(), toFind.intent.getComponent().getClassName());
		deviceLists.add(Robolectric.buildActivity(FindNASActivity.class, toFind.intent).setup());
		idle(500);
		return deviceLists.get(deviceLists.size() - 1).get();
	}

	// The row of a screen's NAS list that shows the NAS at the given address.
	private static View row(Activity activity, String address) {
		ListView rows = ((PullToRefreshListView) activity.findViewById(R.id.nas_list)).getRefreshableView();
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (rows.getAdapter().getItem(i) instanceof NasDevice && ((NasDevice) rows.getAdapter().getItem(i)).getAddress().equals(address))
				return rows.getAdapter().getView(i, null, rows);
		return null;
	}

	private Dialog addNasDialog(FindNASActivity find) throws Exception {
		shadowOf(find).clickMenuItem(R.id.addnas);
		idle(0);
		return ((DialogFragment) find.getFragmentManager().findFragmentByTag("login")).getDialog();
	}

	// Types into the login dialog and taps its login button; waits for the answer.
	private void click(Dialog login, String address, String user, String password) throws Exception {
		ShadowAlertDialog.reset();
		((EditText) login.findViewById(R.id.address)).setText(address);
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		for (int i = 0; i < 100 && (ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog || ShadowAlertDialog.getLatestAlertDialog() == null) && !AppSession.isLoggedIn(); i++)
			idle(50);
		idle(100);
	}

	private static String errorTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	// The device list closes with its result, which the main screen gets.
	private void returnToMain(MainActivity main, Activity find) throws Exception {
		for (int i = 0; i < 200 && !find.isFinishing(); i++)
			idle(50);
		assertTrue(find.isFinishing());
		assertEquals(MainActivity.RESULT_LOGGED_IN, shadowOf(find).getResultCode());
		shadowOf(main).receiveResult(new Intent(main, FindNASActivity.class), shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
		idle(1000);
	}
}
