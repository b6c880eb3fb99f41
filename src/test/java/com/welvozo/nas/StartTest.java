/*
 * Runs the app from its manifest launcher to a logged-in main screen under Robolectric, against a
 * NasServer and NasDiscovery serving a temporary folder on loopback. Each screen is driven in
 * order. The splash waits its delay and starts MainActivity. With no NAS, that screen starts
 * FindNASActivity for a result, whose login dialog is filled and submitted. The result is then
 * handed back to the main screen by hand. show, texts and collect print each screen's visible
 * texts, while idle and bindServiceOf come from TransferSettingsAboutJobsTest.
 */
package com.welvozo.nas;

import static com.welvozo.nas.TransferSettingsAboutJobsTest.bindServiceOf;
import static com.welvozo.nas.TransferSettingsAboutJobsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvozo.net.DeviceDiscovery;
import com.welvozo.util.AppSession;
import com.zyxel.zCloud.R;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import nasstub.NasDiscovery;
import nasstub.NasServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: the launcher that the manifest names (SplashActivity) opens the main screen, which
 * sends the user to the device list; logging in there to the NAS stand-in (on loopback) brings the
 * main screen back online with the NAS tabs. Prints what each screen shows
 * (the README's start command is this test).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherReachesTheMainScreenLoggedIn() throws Exception {
		// The temporary folder holds a Public share with a small text file and a 1024-byte file
		// under Music, so the NAS has content to list.
		Path root = Files.createTempDirectory("nas");
		Files.createDirectories(root.resolve("Public/Music"));
		Files.write(root.resolve("Public/readme.txt"), "hello".getBytes());
		Files.write(root.resolve("Public/Music/First song.mp3"), new byte[1024]);
		NasServer nas = new NasServer(root, "NAS-C2", 51000);
		nas.addUser("admin", "secret");
		// The port returned here is the one the login address is built from below.
		int port = nas.start(0);
		NasDiscovery discovery = new NasDiscovery(nas, 0, 50127);
		discovery.start();
		// the device list's discovery probe goes to the stand-in on this machine
		DeviceDiscovery.broadcastAddress = "127.0.0.1";
		// Discovery was started with port 0, so its actual port is read back once it has started.
		DeviceDiscovery.broadcastPort = discovery.getPort();
		try {
			Context context = RuntimeEnvironment.getApplication();
			// the main screen binds the two players, in this process as on a device
			bindServiceOf(MusicService.class, Robolectric.buildService(MusicService.class).create().get());
			bindServiceOf(RemoteControlService.class, Robolectric.buildService(RemoteControlService.class).create().get());
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// The launcher is read from the launch intent rather than named, so the test follows
			// whichever activity the manifest declares.
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
			show("first screen", splash);

			// Advances the main looper's clock by exactly the splash delay, so the splash's
			// delayed start of the main screen runs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_DELAY));
			Intent toMain = shadowOf(splash).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
			assertTrue(splash.isFinishing());
			MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
			show("main screen", main);

			// no NAS yet: the device list opens for a result
			ShadowActivity.IntentForResult toFind = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(FindNASActivity.class.getName(), toFind.intent.getComponent().getClassName());
			FindNASActivity find = Robolectric.buildActivity(FindNASActivity.class, toFind.intent).setup().get();
			// Gives the discovery probe and its answer time to fill the device list before it is
			// printed.
			idle(1000);
			show("device list", find);

			shadowOf(find).clickMenuItem(R.id.addnas);
			idle(0);
			Dialog login = ((DialogFragment) find.getFragmentManager().findFragmentByTag("login")).getDialog();
			((EditText) login.findViewById(R.id.address)).setText("http://127.0.0.1:" + port);
			((EditText) login.findViewById(R.id.username)).setText("admin");
			((EditText) login.findViewById(R.id.password)).setText("secret");
			System.out.println("[login dialog] " + texts(login.getWindow().getDecorView()));
			login.findViewById(R.id.login_btn).performClick();
			// Polls at most 200 times at 50 ms each, about 10 seconds, until the login finishes
			// the device list; the assertion below reports a timeout.
			for (int i = 0; i < 200 && !find.isFinishing(); i++) {
				idle(50);
			}
			assertTrue("the device list closes after the login", find.isFinishing());
			assertEquals(MainActivity.RESULT_LOGGED_IN, shadowOf(find).getResultCode());

			// Activities built separately are not linked, so the device list's result code and
			// intent are delivered to the main screen explicitly.
			shadowOf(main).receiveResult(toFind.intent, shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
			// Gives the main screen time to go online and load its NAS tabs before the checks.
			idle(3000);
			show("main screen after login", main);

			assertTrue(AppSession.isLoggedIn());
			assertEquals("online", main.stateStore.getState());
			assertTrue(main.currentFragment instanceof ViewPagerFragment);
			// the drawer's NAS row names the NAS logged in to
			assertEquals(AppSession.getCurrent().getName(), ((LabelCount) main.drawerItems.get(1)).text);
		} finally {
			discovery.stop();
			nas.stop();
		}
	}

	/**
	 * The title comes from the action bar when there is one, else from the activity. For
	 * MainActivity, the content frame and the drawer are printed on separate lines rather than the
	 * whole window.
	 */
	private static void show(String screen, Activity activity) {
		String title = "[" + screen + ": " + activity.getClass().getSimpleName() + "] title \""
				+ (activity.getActionBar() != null ? activity.getActionBar().getTitle() : activity.getTitle()) + "\"; ";
		if (activity instanceof MainActivity) {
			System.out.println(title + texts(activity.findViewById(R.id.content_frame)));
			System.out.println("  drawer: " + texts(((MainActivity) activity).drawerView));
		}
		else {
			System.out.println(title + texts(activity.getWindow().getDecorView()));
		}
	}

	// The texts of the shown views, in layout order; list rows too.
	private static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A ListView is walked even when hidden, so a list's rows are printed while the list is
		// not visible.
		if (view.getVisibility() != View.VISIBLE && !(view instanceof ListView)) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// The separator goes only between texts, so the result never starts with one.
			out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
		}
		// A list with an adapter is printed from adapter rows built fresh for every item, not only
		// laid-out ones, and its children are then skipped. A list with no adapter falls through
		// to the child walk.
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			if (list.getAdapter() != null) {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					collect(list.getAdapter().getView(i, null, list), out);
				}
				return;
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
