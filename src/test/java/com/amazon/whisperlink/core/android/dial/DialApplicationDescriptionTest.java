/*
 * Robolectric tests of DialApplicationDescription.startService against a fake platform. setUp
 * installs that platform globally before each test, and its DialServer feature supplies the action
 * and category that the history broadcast must carry. The first test registers a launcher activity
 * for the package in the shadow package manager so that a launch intent resolves. The second
 * passes a custom action. The third names a package with nothing registered.
 */
package com.amazon.whisperlink.core.android.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.amazon.whisperlink.core.android.feature.DialServer;
import com.amazon.whisperlink.platform.DialApplicationDescriptionParameters;
import com.amazon.whisperlink.platform.PlatformManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A DIAL launch starts the app with the parameter and broadcasts the history intent. */
@RunWith(RobolectricTestRunner.class)
public class DialApplicationDescriptionTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		PlatformManager platform = new PlatformManager();
		// Only these two strings are supplied, and the first test checks both on the history
		// broadcast.
		platform.addFeature(DialServer.class, new DialServer() {
			public String getDialServerDetailsAction() { return "com.example.DIAL_HISTORY"; }
			public String getDialServerDetailsCategory() { return "com.example.DIAL"; }
		});
		PlatformManager.setPlatformManager(platform);
	}

	@Test
	public void launchesDefaultIntentAndBroadcastsHistory() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.tv");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.tv";
		info.activityInfo.name = "com.example.tv.Main";
		// Without this resolve entry the package manager has no launcher activity for the package,
		// which is exactly the case the last test relies on.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, info);

		// The parameter string must show up both as an extra on the started activity and on the
		// history broadcast.
		new DialApplicationDescription(new DialApplicationDescriptionParameters(app, "com.example.tv", null)).startService("v=42");

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.example.tv", started.getComponent().getPackageName());
		assertEquals("v=42", started.getStringExtra("com.amazon.extra.DIAL_PARAM"));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The history intent is taken as the last broadcast, so broadcasts sent earlier do not
		// affect the checks.
		Intent history = sent.get(sent.size() - 1);
		assertEquals("com.example.DIAL_HISTORY", history.getAction());
		assertTrue(history.hasCategory("com.example.DIAL"));
		assertEquals("com.example.tv", history.getStringExtra("com.amazon.extra.DIAL_PACKAGE"));
		assertEquals("v=42", history.getStringExtra("com.amazon.extra.DIAL_PARAM"));
	}

	@Test
	public void launchesCustomAction() {
		new DialApplicationDescription(new DialApplicationDescriptionParameters(app, "com.example.tv", "com.example.PLAY")).startService();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.example.PLAY", started.getAction());
		assertEquals("com.example.tv", started.getPackage());
		// The launch must carry the new-task flag, since it comes from the application context
		// rather than an activity.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void packageWithoutLaunchIntentIsNotStarted() {
		new DialApplicationDescription(new DialApplicationDescriptionParameters(app, "com.example.none", null)).startService("v=42");
		// No resolve info was added for this package, so no activity may be started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
