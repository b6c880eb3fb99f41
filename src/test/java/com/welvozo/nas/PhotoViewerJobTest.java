/*
 * Runs the photo viewer end to end under Robolectric: two JPEGs carrying EXIF make and model are
 * served from a temporary folder by a local NasServer, which NasDiscovery announces on loopback.
 * The test logs in through MainActivity, picks the second renderer row as the TV, and opens the
 * first photo from the Photo tab into PhotoPagerActivity. It then checks the EXIF dialog, the
 * share intent's file, the downloaded bytes and a slideshow step that sends the next photo to the
 * TV. The four fields are set by the test and released in stopNas, and the AppSession singleton is
 * cleared both before and after.
 */
package com.welvozo.nas;

import static com.welvozo.nas.TransferSettingsAboutJobsTest.bindServiceOf;
import static com.welvozo.nas.TransferSettingsAboutJobsTest.idle;
import static com.welvozo.nas.TransferSettingsAboutJobsTest.logIn;
import static com.welvozo.nas.TransferSettingsAboutJobsTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.DeviceService;
import com.welvozo.net.DeviceDiscovery;
import com.welvozo.util.AppSession;
import com.welvozo.util.ConnectionEvents;
import com.welvozo.util.DownloadQueue;
import com.zyxel.zCloud.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nasstub.NasDiscovery;
import nasstub.NasServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The photo viewer with NAS photos, from the start logged in to the NAS stand-in with a TV (Connect SDK
 * stand-in) chosen: EXIF from the NAS, download, slideshow on the TV.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoViewerJobTest.NoPackageMonitor.class)
public class PhotoViewerJobTest {
	// The shown viewer's share provider watches the installed apps, which Robolectric can't.
	@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
	public static class NoPackageMonitor {
		/**
		 * An empty body, so registering the monitor does nothing and the viewer can be created.
		 */
		@Implementation
		protected void register(android.content.Context context, android.os.UserHandle user, android.os.Handler handler) {
		}
	}

	/**
	 * The server and its discovery responder, stopped in stopNas.
	 */
	NasServer nas;
	NasDiscovery discovery;
	/**
	 * The main screen's controller, which stopNas destroys.
	 */
	ActivityController<MainActivity> controller;
	MainActivity main;

	// A JPEG whose EXIF block (big-endian IFD0) names the camera's make and model.
	static byte[] photo(String make, String model) throws Exception {
		ByteArrayOutputStream exif = new ByteArrayOutputStream();
		// "Exif\0\0", then a big-endian TIFF header whose first IFD sits at offset 8, then an
		// entry count of 2. All IFD offsets are counted from the 'MM' byte.
		exif.write(new byte[] { 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8, 0, 2 });
		// String data starts after the TIFF header, the count, both 12-byte entries and the
		// next-IFD offset: 8 + 2 + 24 + 4 = 38.
		int at = 8 + 2 + 2 * 12 + 4;
		for (String[] tag : new String[][] { { "271", make }, { "272", model } }) {
			// Tags 271 and 272 are the standard Make and Model tags. Each count n includes the
			// trailing NUL, so "Acme" gives 5 and is stored at 38, and "Cam 1" gives 6 and is
			// stored at 43.
			int id = Integer.parseInt(tag[0]), n = tag[1].length() + 1;
			// Type 2 is ASCII. The count is written in one byte and the offset in two, so strings
			// must stay under 255 characters.
			exif.write(new byte[] { (byte) (id >> 8), (byte) id, 0, 2, 0, 0, 0, (byte) n, 0, 0, (byte) (at >> 8), (byte) at });
			at += n;
		}
		// A zero next-IFD offset ends the IFD chain.
		exif.write(new byte[4]);
		// Strings are written back to back in tag order, matching the offsets given in the
		// entries.
		exif.write((make + "\0" + model + "\0").getBytes());
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, image);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// SOI, then an APP1 marker whose length counts its own two bytes. For "Acme"/"Cam 1" the
		// block is 16 + 24 + 4 + 11 = 55 bytes, so the length field is 57.
		jpeg.write(new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe1, (byte) ((exif.size() + 2) >> 8), (byte) (exif.size() + 2) });
		exif.writeTo(jpeg);
		// Skips the encoded image's own SOI, so the file has a single start marker before APP1.
		jpeg.write(image.toByteArray(), 2, image.size() - 2);
		return jpeg.toByteArray();
	}

	@After
	public void stopNas() {
		// Closing the activity first stops its work before the server it talks to goes away.
		controller.destroy();
		discovery.stop();
		nas.stop();
		// Leaves no login behind for the next test.
		AppSession.clearSession(AppSession.getInstance());
	}

	@Test
	public void nasPhotoViewer() throws Exception {
		AppSession.clearSession(AppSession.getInstance());
		Path root = Files.createTempDirectory("nas");
		Files.createDirectories(root.resolve("Public"));
		byte[] a = photo("Acme", "Cam 1");
		Files.write(root.resolve("Public/a.jpg"), a);
		Files.write(root.resolve("Public/b.jpg"), photo("Acme", "Cam 2"));
		// start(0) returns the HTTP port that logIn uses.
		nas = new NasServer(root, "NAS-C2", 51000);
		nas.addUser("admin", "secret");
		int port = nas.start(0);
		discovery = new NasDiscovery(nas, 0, 50127);
		discovery.start();
		// Points the app's discovery broadcast at the loopback responder.
		DeviceDiscovery.broadcastAddress = "127.0.0.1";
		DeviceDiscovery.broadcastPort = discovery.getPort();
		System.setProperty(DiscoveryManager.RENDERERS_PROPERTY, "Living room TV|DLNA");
		// Both services are created and bound before the activity is set up, so its bindings reach
		// these instances.
		MusicService music = Robolectric.buildService(MusicService.class).create().get();
		bindServiceOf(MusicService.class, music);
		RemoteControlService remote = Robolectric.buildService(RemoteControlService.class).create().get();
		bindServiceOf(RemoteControlService.class, remote);

		// log in from the start
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		logIn(main, port);
		assertTrue(AppSession.isLoggedIn());
		// Gives the download folder's file system a size and free space under ShadowStatFs.
		ShadowStatFs.registerStats(new DownloadQueue(main).getStoragePath(), 100000, 50000, 50000);

		// the TV is chosen in the renderer dialog
		LocalAndPlayerJobsTest.dropSticky(ConnectionEvents.ACTION_DEVICES_UPDATED);
		shadowOf(main).clickMenuItem(R.id.remote_tv);
		ListView renderers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.renderer_list);
		// The renderer property set above leads to two rows. Row 1 is clicked, and the device read
		// back below is the one whose media URL is checked.
		waitFor(() -> renderers.getAdapter().getCount() == 2);
		renderers.getAdapter().getView(1, null, renderers).performClick();
		idle(300);
		DeviceService tv = DiscoveryManager.getInstance().getCompatibleDevices().values().iterator().next().getCapability(DeviceService.class);

		// the Photo tab in the folder view: the folder, then its first photo opens the viewer
		ViewPagerFragment.pager.setCurrentItem(1);
		idle(300);
		shadowOf(main).clickMenuItem(R.id.action_sorting);
		AlertDialog sorting = ShadowAlertDialog.getLatestAlertDialog();
		// Sorting item 1 switches the Photo tab to its folder view. The grid first shows one cell
		// for Public, then a.jpg and b.jpg.
		sorting.getListView().performItemClick(null, 1, 1);
		GridView grid = NasFileBrowser.instance.photoGrid;
		waitFor(() -> grid.getAdapter().getCount() == 1);
		LocalAndPlayerJobsTest.cells(grid).getView(0, null, grid).performClick();
		waitFor(() -> grid.getAdapter().getCount() == 2);
		LocalAndPlayerJobsTest.cells(grid).getView(0, null, grid).performClick();
		// Robolectric only records the started intent, so the viewer is built from it by hand
		// after the main screen is paused and stopped.
		Intent open = shadowOf(main).getNextStartedActivity();
		controller.pause().stop();
		ActivityController<PhotoPagerActivity> viewerController = Robolectric.buildActivity(PhotoPagerActivity.class, open).create().start().postCreate(null).resume();
		PhotoPagerActivity viewer = viewerController.get();
		// the system brings the started services their intents
		Intent started;
		// Delivers each recorded service start to the matching instance. Without this,
		// onStartCommand never runs.
		while ((started = shadowOf(main.getApplication()).getNextStartedService()) != null)
			(started.getComponent().getClassName().equals(MusicService.class.getName()) ? music : remote).onStartCommand(started, 0, 1);
		viewerController.visible();
		// the shown photo goes to the TV once it has loaded
		waitFor(() -> tv.getMediaUrl() != null && tv.getMediaUrl().contains("/DMS,/Public/a.jpg?authtok="));

		// EXIF: the dialog shows the camera named in the file
		viewer.onOptionsItemSelected(new RoboMenuItem(R.id.exif));
		// A dialog newer than the sorting one is the EXIF dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != sorting);
		AlertDialog exif = ShadowAlertDialog.getLatestAlertDialog();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < exif.getListView().getAdapter().getCount(); i++)
			rows.add(exif.getListView().getAdapter().getItem(i).toString());
		assertTrue(rows.toString(), rows.contains(main.getString(R.string.exif_make) + ": Acme"));
		assertTrue(rows.toString(), rows.contains(main.getString(R.string.exif_model) + ": Cam 1"));

		// share: the shown photo goes out as a file that exists
		Intent share = ReflectionHelpers.callInstanceMethod(viewer, "createShareIntent");
		assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());

		// download: the photo lands on the phone with the NAS file's bytes
		viewer.onOptionsItemSelected(new RoboMenuItem(R.id.download));
		File saved = new File(new DownloadQueue(main).getStoragePath() + "/Photo/a.jpg");
		// Waits for the full length so the byte comparison never reads a partly written file.
		waitFor(() -> saved.exists() && saved.length() == a.length);
		assertArrayEquals(a, Files.readAllBytes(saved.toPath()));

		// slideshow on the TV: after the interval the next photo shows and goes to the TV
		viewer.onOptionsItemSelected(new RoboMenuItem(R.id.slideshow));
		// Moves the main looper's clock forward 5.1 s, so a slideshow step scheduled within that
		// time runs. idle then lets the resulting loading finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
		idle(300);
		// Page 1 is b.jpg, which the next line expects to be on the TV.
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(tv.getMediaUrl(), tv.getMediaUrl().contains("/DMS,/Public/b.jpg?authtok="));
		viewerController.pause().stop().destroy();
	}
}
