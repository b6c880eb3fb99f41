/*
 * Drives the main screen's NAS tabs end to end under Robolectric: music, photos, videos and files,
 * each reached by logging in to a local NasServer that serves a temporary tree built in setup.
 * Each test switches the tab pager, opens menus and dialogs through small helpers, waits with
 * idle, and then checks both the tab's static list state and the files on disk under root.
 * Robolectric only records started activities and services, so tests drain those records with
 * lastActivity and lastService and run the MusicService or RemoteControlService instance by hand.
 * A renderer offered through a system property is connected only by tests that call connectTv, and
 * they disconnect it in finally. Teardown stops both servers, clears the session and deletes the
 * tree, because the tabs and the upload state are static and outlive a single test.
 */
package com.welvozo.nas;

import static com.welvozo.nas.TransferSettingsAboutJobsTest.bindServiceOf;
import static com.welvozo.nas.TransferSettingsAboutJobsTest.idle;
import static com.welvozo.nas.TransferSettingsAboutJobsTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.welvozo.net.DeviceDiscovery;
import com.welvozo.util.AppSession;
import com.welvozo.util.DataCache;
import com.welvozo.util.FileItem2;
import com.welvozo.util.MediaDbHelper;
import com.welvozo.util.MediaItem3;
import com.welvozo.util.PhotoItem;
import com.welvozo.util.RendererDialog;
import com.welvozo.util.TaskQueueDbHelper;
import com.welvozo.util.RendererManager;
import com.welvozo.util.TransferState;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.DeviceService;
import com.zyxel.zCloud.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import nasstub.NasDiscovery;
import nasstub.NasServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The NAS tabs of the main screen, reached from the start and logged in to the NAS
 * stand-in, which serves a tree made here: songs, photos of two months, videos, nested folders and
 * a read-only share.
 */
@RunWith(RobolectricTestRunner.class)
public class NasTabsJobsTest {
	/**
	 * The running test's name picks the firmware build the server reports: only a name containing
	 * "Legacy" gets the older build, and with it the older file tab.
	 */
	@Rule
	public TestName test = new TestName();
	/**
	 * Temporary folder the server shares; tests check creates, renames, moves and uploads directly
	 * on it.
	 */
	private Path root;
	private NasServer nas;
	private NasDiscovery discovery;
	/**
	 * Kept so that teardown pauses, stops and destroys the same screen the test drove.
	 */
	private ActivityController<MainActivity> mainScreen;
	private MainActivity main;
	/**
	 * Built here rather than started by the screen; after checking a start intent, tests call
	 * onStartCommand on these instances themselves.
	 */
	private MusicService musicService;
	private RemoteControlService remoteService;

	@Before
	public void startLoggedIn() throws Exception {
		// a fresh app: no session, empty tab lists
		AppSession.clearSession(AppSession.getInstance());
		// Empties the static lists of the single-instance tabs, which would otherwise still hold
		// the previous test's items.
		ViewPagerFragment.resetAll();
		root = Files.createTempDirectory("nas");
		// Three songs by two artists in two folders give the artist view [Anna, Boris] and the
		// folder view [Jazz, Rock] under Music.
		song("Music/Rock/Alpha.mp3", "Alpha", "Anna");
		song("Music/Rock/Bravo.mp3", "Bravo", "Anna");
		song("Music/Jazz/Charlie.mp3", "Charlie", "Boris");
		// Two photos a month apart, one of them in a subfolder, feed both the date view and the
		// folder view.
		photo("Photos/jan.jpg", "2026-01-10T10:00:00Z");
		photo("Photos/Trip/feb.jpg", "2026-02-20T10:00:00Z");
		// clip sits at the top of Videos and beach one folder down, so the folder view of Videos
		// shows [Holiday, clip].
		write("Videos/clip.mp4", 2048);
		write("Videos/Holiday/beach.mp4", 2048);
		// readme.txt holds the five bytes of "hello"; openAFile checks a fetched length of 5 and
		// the download checks the text itself.
		Files.write(write("Public/readme.txt", 0), "hello".getBytes());
		Files.createDirectories(root.resolve("Public/a/b"));
		write("Public/a/b/deep.txt", 7);
		write("Archive/old.txt", 3);
		// a build above 50632 has BrowserFragment as its file tab, an older one FileBrowserFragment
		nas = new NasServer(root, "NAS-C2", test.getMethodName().contains("Legacy") ? 50000 : 51000);
		// The account that logIn uses.
		nas.addUser("admin", "secret");
		// "ro" makes Archive read-only for this user, which is why uploadPhoneFiles gets
		// access_deny there.
		nas.setAccess("admin", "Archive", "ro");
		// The port it returns is the one logIn connects to.
		int port = nas.start(0);
		// Answers the app's discovery search for this server.
		discovery = new NasDiscovery(nas, 0, 50127);
		discovery.start();
		// Discovery is pointed at the loopback interface and at the answering socket's port, so
		// the app's search finds this server.
		DeviceDiscovery.broadcastAddress = "127.0.0.1";
		DeviceDiscovery.broadcastPort = discovery.getPort();

		// a TV renderer on the LAN (the Connect SDK stand-in), chosen only where a job says so
		System.setProperty(DiscoveryManager.RENDERERS_PROPERTY, "Living room TV|DLNA");
		// Both services are registered with bindServiceOf before the screen is set up, so these
		// instances already exist when the screen binds.
		musicService = Robolectric.buildService(MusicService.class).create().get();
		remoteService = Robolectric.buildService(RemoteControlService.class).create().get();
		bindServiceOf(MusicService.class, musicService);
		bindServiceOf(RemoteControlService.class, remoteService);
		mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainScreen.get();
		// Logs in with the account above; the assertion confirms the screen then shows the tab
		// pager.
		logIn(main, port);
		assertTrue(main.currentFragment instanceof ViewPagerFragment);
		// Drains the activities and services started during login, so each later lastActivity or
		// lastService sees only what the test itself starts.
		lastActivity();
		lastService();
	}

	@After
	public void stopNas() throws Exception {
		// the tabs are single instances: the screen lets go of them as on a device, and their
		// lists are cleared as when the app leaves a NAS
		if (mainScreen != null)
			mainScreen.pause().stop().destroy();
		// Cleared so the renderer list does not carry over into other test classes.
		System.clearProperty(DiscoveryManager.RENDERERS_PROPERTY);
		discovery.stop();
		nas.stop();
		// Cleared again so the next test logs in fresh.
		AppSession.clearSession(AppSession.getInstance());
		// Files.walk yields each folder before its contents; reverse order deletes files and inner
		// folders first, since File.delete fails on a folder that is not empty.
		try (java.util.stream.Stream<Path> tree = Files.walk(root)) {
			tree.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
	}

	@Test
	public void musicLists() throws Exception {
		// Fifty-five more songs on top of the three make 58, more than one page.
		for (int i = 0; i < 55; i++)
			song("Music/Many/Song " + i + ".mp3", "Song " + i, "Many");
		ItemListFragment music = ItemListFragment.getInstance();
		// The first choice of the sorting dialog is the plain song list.
		menu(R.id.action_sorting);
		choose(0);
		// The first load shows 50 of the 58 songs; loadMore then brings the remaining 8.
		assertEquals(50, songs().size());
		assertEquals(58, ItemListFragment.musicState.currentPage);
		music.loadMore();
		idle(1500);
		assertEquals(58, songs().size());

		menu(R.id.action_sorting);
		// Choice 1 groups by artist; row 0 is Anna, who owns Alpha and Bravo.
		choose(1);
		assertEquals("[Anna, Boris, Many]", songs().toString());
		tap(music.musicList, 0);
		assertEquals("[Alpha, Bravo]", songs().toString());
		// Back returns from one artist's songs to the artist list.
		main.onBackPressed();
		assertEquals("[Anna, Boris, Many]", songs().toString());

		menu(R.id.action_sorting);
		// Choice 2 browses folders starting at Music, whose subfolders come sorted by name.
		choose(2);
		assertEquals("[Music]", songs().toString());
		tap(music.musicList, 0);
		assertEquals("[Jazz, Many, Rock]", songs().toString());

		search("Charlie");
		assertEquals("[Charlie]", songs().toString());
	}

	@Test
	public void playMusicOnThePhoneAndOnARenderer() throws Exception {
		ItemListFragment music = ItemListFragment.getInstance();
		menu(R.id.action_sorting);
		choose(0);
		// Row 1 of the song list is Bravo; with no renderer connected the tap starts MusicService
		// and the player screen.
		tap(music.musicList, 1);
		assertEquals(MusicService.class.getName(), lastService());
		assertEquals(MusicPlayActivity.class.getName(), lastActivity().getComponent().getClassName());
		// Robolectric only records the start intent, so the service's start is run here by hand
		// before the current song is read.
		musicService.onStartCommand(new Intent(), 0, 1);
		idle(500);
		assertEquals("Bravo", musicService.getSongName());

		try {
			// With a renderer connected, a song tap goes to RemoteControlService instead of the
			// phone player.
			ConnectableDevice tv = connectTv();
			tap(music.musicList, 2);
			assertEquals(RemoteControlService.class.getName(), lastService());
			remoteService.onStartCommand(new Intent(), 0, 1);
			idle(500);
			// The TV's capability keeps the URL it was sent; the song's NAS path must appear in
			// it.
			String url = tv.getCapability(DeviceService.class).getMediaUrl();
			assertTrue(url, url.contains("/DMS,/Music/Jazz/Charlie.mp3"));
		} finally {
			// These run even when an assertion fails, so later tests inherit neither the status
			// timer nor a connected renderer.
			remoteService.stopStatusTimer();
			if (RendererManager.getInstance().getCurrentController() != null)
				RendererManager.getInstance().getCurrentController().disconnect();
		}
	}

	// the renderer dialog of the main screen lists the phone and the TV; a tap on the TV connects it
	private ConnectableDevice connectTv() throws Exception {
		RendererDialog dialog = new RendererDialog(main);
		// The dialog's private list, read by reflection; it fills while discovery runs.
		List<?> renderers = (List<?>) field(dialog, "renderers");
		// Polls up to 300 times 10 ms until both the phone and the TV are listed.
		for (int i = 0; i < 300 && renderers.size() < 2; i++)
			idle(10);
		ListView rows = (ListView) field(dialog, "listView");
		// Row 0 is the phone and row 1 the TV; clicking the built row view fires the listener the
		// adapter sets on it.
		rows.getAdapter().getView(1, null, rows).performClick();
		idle(100);
		return (ConnectableDevice) renderers.get(1);
	}

	/**
	 * Drains Robolectric's queue of started activities and returns the last one, or null when
	 * nothing was started; uploadPhoneFiles relies on that null for the refused upload. Because it
	 * drains, a second call returns null until something new starts.
	 */
	private Intent lastActivity() {
		Intent next, last = null;
		while ((next = shadowOf(main).getNextStartedActivity()) != null)
			last = next;
		return last;
	}

	/**
	 * The same for started services, returning the last one's class name or null.
	 */
	private String lastService() {
		Intent next, last = null;
		while ((next = shadowOf(main).getNextStartedService()) != null)
			last = next;
		return last == null ? null : last.getComponent().getClassName();
	}

	/**
	 * Reads a field declared on the named class; a null owner reads a static field, as uploadEnded
	 * does for UploadManager.taskRunning.
	 */
	private static Object field(Object owner, String type, String name) throws Exception {
		java.lang.reflect.Field f = Class.forName(type).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/**
	 * getDeclaredField searches only the owner's own class, so a field inherited from a superclass
	 * is not found here.
	 */
	private static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void photoLists() throws Exception {
		NasFileBrowser photos = NasFileBrowser.getInstance();
		ViewPagerFragment.pager.setCurrentItem(1);
		idle(500);
		menu(R.id.action_sorting);
		// Choice 0 is the date view, newest first: feb before jan.
		choose(0);
		assertEquals("[feb, jan]", photos().toString());

		// jump to month: the picker of the years and their months
		new OptionsMenuItemListener(photos).onMenuItemClick(null);
		idle(1500);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// Child 1 of the picker's view is the month picker, whose displayed values list months
		// newest first.
		NumberPicker months = (NumberPicker) ((ViewGroup) shadowOf(picker).getView()).getChildAt(1);
		assertEquals("[2026-02, 2026-01]", java.util.Arrays.toString(months.getDisplayedValues()));
		// Value 1 is the second entry, the older month, so only jan is left.
		months.setValue(1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1500);
		assertEquals("[jan]", photos().toString());

		// a photo of a new month: the date view and the month list show it
		photo("Photos/Trip/mar.jpg", "2026-03-05T10:00:00Z");
		// Choosing the date view again reloads it and picks up the new month.
		menu(R.id.action_sorting);
		choose(0);
		assertEquals("[mar, feb, jan]", photos().toString());
		new OptionsMenuItemListener(photos).onMenuItemClick(null);
		idle(1500);
		picker = ShadowAlertDialog.getLatestAlertDialog();
		months = (NumberPicker) ((ViewGroup) shadowOf(picker).getView()).getChildAt(1);
		assertEquals("[2026-03, 2026-02, 2026-01]", java.util.Arrays.toString(months.getDisplayedValues()));
		// Dismissed without choosing, so the list keeps all three photos.
		picker.dismiss();

		menu(R.id.action_sorting);
		// Choice 1 is the folder view, starting with the Photos share.
		choose(1);
		assertEquals("[Photos]", photos().toString());
		// Inside Photos the Trip folder is listed before the jan photo.
		tapPhoto(photos, 0);
		assertEquals("[Trip, jan]", photos().toString());
		// Position 1 is the jan photo; tapping it opens the viewer on the folder's photos.
		tapPhoto(photos, 1);
		Intent viewer = lastActivity();
		assertEquals(PhotoPagerActivity.class.getName(), viewer.getComponent().getClassName());
		// not made visible: its menu's share provider needs a package monitor that Robolectric lacks
		ActivityController<PhotoPagerActivity> pager = Robolectric.buildActivity(PhotoPagerActivity.class, viewer)
				.create().start().postCreate(null).resume();
		// the one photo of the folder: jan
		android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) pager.get().findViewById(R.id.pager);
		// One page only: Trip is a folder and the viewer pages through photos alone.
		assertEquals(1, pages.getAdapter().getCount());
		// DataCache holds the photos the viewer shows.
		assertEquals("jan", ((PhotoItem) DataCache.getInstance().getItems().get(pages.getCurrentItem())).getTitle());
		// Torn down so it does not linger behind the main screen.
		pager.pause().stop().destroy();

		search("feb");
		assertEquals("[feb]", photos().toString());

		// a slide show of the selection
		menu(R.id.action_select_item);
		// In selection mode a tap selects the photo instead of opening it.
		tapPhoto(photos, 0);
		photos.actionModeCallback.onActionItemClicked(photos.actionMode, new RoboMenuItem(R.id.slide_show));
		viewer = lastActivity();
		assertEquals(PhotoPagerActivity.class.getName(), viewer.getComponent().getClassName());
		// The slide show reuses the viewer with the cache's auto-slideshow flag set and only the
		// selected photo.
		assertTrue(DataCache.getInstance().isAutoSlideshow());
		assertEquals(1, DataCache.getInstance().getItems().size());
	}

	@Test
	public void videoLists() throws Exception {
		MediaListFragment videos = MediaListFragment.getInstance();
		ViewPagerFragment.pager.setCurrentItem(2);
		idle(500);
		menu(R.id.action_sorting);
		choose(0);
		// All videos by name; the names are the items' ids, without extension.
		assertEquals("[beach, clip]", videos().toString());
		menu(R.id.action_sorting);
		choose(1);
		// Choice 1 is the folder view, starting with the Videos share.
		assertEquals("[Videos]", videos().toString());
		tap(videos.listView, 0);
		assertEquals("[Holiday, clip]", videos().toString());

		search("beach");
		assertEquals("[beach]", videos().toString());
		// a search that finds nothing keeps the shown results; a refresh repeats the shown search
		search("nothing");
		// The no-result dialog; its positive button dismisses it.
		AlertDialog noResult = ShadowAlertDialog.getLatestAlertDialog();
		noResult.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		menu(R.id.action_refresh);
		idle(1500);
		// Refresh reruns "beach", not the failed search, so no new dialog appears and the same
		// dialog object is still the latest.
		assertSame(noResult, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("[beach]", videos().toString());
		// no renderer: an outside player
		tap(videos.listView, 0);
		// Without a renderer the tap opens an outside player through ACTION_VIEW with a video type
		// and the NAS URL.
		Intent play = lastActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertTrue(play.getDataString().contains("/DMS,/Videos/Holiday/beach.mp4"));
		// a renderer: the remote control service and the remote video screen
		try {
			connectTv();
			tap(videos.listView, 0);
			assertEquals(RemoteControlService.class.getName(), lastService());
			assertEquals(RemoteVideoPlayActivity.class.getName(), lastActivity().getComponent().getClassName());
		} finally {
			// Always disconnects, so later tests start with no renderer.
			RendererManager.getInstance().getCurrentController().disconnect();
		}
	}

	private static List<String> videos() {
		List<String> names = new ArrayList<>();
		for (Object o : MediaListFragment.listState.items)
			names.add(((MediaItem3) o).getId());
		return names;
	}

	@Test
	public void filesBrowserFragment() throws Exception {
		BrowserFragment files = BrowserFragment.getInstance();
		ViewPagerFragment.pager.setCurrentItem(3);
		idle(1000);
		// The application reports PageType.FileBrowserFragment for this newer tab too.
		assertEquals(PageType.FileBrowserFragment, ((GlobalStateApplication) main.getApplication()).getCurrentPage());
		// The shares at the root, sorted by name.
		assertEquals("[Archive, Music, Photos, Public, Videos]", files(BrowserFragment.browseState.items).toString());
		select(files, "Public");
		assertEquals("[a, readme.txt]", files(BrowserFragment.browseState.items).toString());

		menu(R.id.action_create_folder);
		AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) create.findViewById(R.id.editText1)).setText("New");
		create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1500);
		assertTrue(Files.isDirectory(root.resolve("Public/New")));
		// Names compare without regard to case: a, New, readme.txt; a case-sensitive order would
		// put New before a.
		assertEquals("[a, New, readme.txt]", files(BrowserFragment.browseState.items).toString());

		menu(R.id.action_create_folder);
		create = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) create.findViewById(R.id.editText1)).setText("a/b/b");
		// A name with slashes is refused with naming_error, and nothing is created on disk.
		create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(500);
		assertEquals(main.getString(R.string.naming_error), ShadowToast.getTextOfLatestToast());
		assertTrue(!Files.exists(root.resolve("Public/a/b/b")));

		// rename readme.txt
		menu(R.id.action_select_item);
		// In selection mode the tap selects readme.txt for the rename action.
		select(files, "readme.txt");
		files.actionModeCallback.onActionItemClicked(files.actionMode, new RoboMenuItem(R.id.rename));
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.editText1)).setText("notes.txt");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1500);
		assertTrue(Files.exists(root.resolve("Public/notes.txt")));
		assertEquals("[a, New, notes.txt]", files(BrowserFragment.browseState.items).toString());

		menu(R.id.action_select_item);
		select(files, "New");
		files.actionModeCallback.onActionItemClicked(files.actionMode, new RoboMenuItem(R.id.delete));
		// Delete asks first; the positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1500);
		assertTrue(!Files.exists(root.resolve("Public/New")));
		assertEquals("[a, notes.txt]", files(BrowserFragment.browseState.items).toString());

		// copy notes.txt into Public/a, then move it into Public/a/b
		menu(R.id.action_select_item);
		select(files, "notes.txt");
		// After copy the tab shows the share list again, which is why Public is tapped before a.
		files.actionModeCallback.onActionItemClicked(files.actionMode, new RoboMenuItem(R.id.copy));
		idle(1000);
		select(files, "Public");
		select(files, "a");
		files.actionModeCallback.onActionItemClicked(files.actionMode, new RoboMenuItem(R.id.paste));
		idle(1500);
		menu(R.id.action_status);
		assertTrue(Files.exists(root.resolve("Public/a/notes.txt")));
		// Copy leaves the source in place.
		assertTrue(Files.exists(root.resolve("Public/notes.txt")));
		assertEquals("[b, notes.txt]", files(BrowserFragment.browseState.items).toString());
		menu(R.id.action_select_item);
		select(files, "notes.txt");
		files.actionModeCallback.onActionItemClicked(files.actionMode, new RoboMenuItem(R.id.move));
		idle(1000);
		select(files, "Public");
		select(files, "a");
		select(files, "b");
		files.actionModeCallback.onActionItemClicked(files.actionMode, new RoboMenuItem(R.id.paste));
		idle(1500);
		assertTrue(Files.exists(root.resolve("Public/a/b/notes.txt")));
		// Move removes the source.
		assertTrue(!Files.exists(root.resolve("Public/a/notes.txt")));
		assertEquals("[deep.txt, notes.txt]", files(BrowserFragment.browseState.items).toString());

		menu(R.id.action_sorting);
		AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
		// image_name_opp sorts by name in reverse; image_name further down restores ascending
		// order.
		sort.findViewById(R.id.image_name_opp).performClick();
		idle(1500);
		assertEquals("[notes.txt, deep.txt]", files(BrowserFragment.browseState.items).toString());
		menu(R.id.action_sorting);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.image_name).performClick();
		idle(1500);
		assertEquals("[deep.txt, notes.txt]", files(BrowserFragment.browseState.items).toString());
		// A file written straight to disk shows up only after a refresh.
		write("Public/a/b/fresh.txt", 1);
		menu(R.id.action_refresh);
		idle(1500);
		assertEquals("[deep.txt, fresh.txt, notes.txt]", files(BrowserFragment.browseState.items).toString());
	}

	@Test
	public void openAFile() throws Exception {
		BrowserFragment files = BrowserFragment.getInstance();
		ViewPagerFragment.pager.setCurrentItem(3);
		idle(1000);
		select(files, "Public");
		// Tapping a file rather than a folder fetches it to the phone and opens the local copy,
		// whose 5 bytes are checked below.
		select(files, "readme.txt");
		idle(1500);
		Intent open = lastActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(5, new java.io.File(open.getData().getPath()).length());
		// share: fetched the same way, then the chooser
		menu(R.id.action_select_item);
		select(files, "readme.txt");
		// Share fetches the file the same way and then starts a chooser wrapping an ACTION_SEND
		// intent.
		files.actionModeCallback.onActionItemClicked(files.actionMode, new RoboMenuItem(R.id.share));
		idle(1500);
		Intent chooser = lastActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void downloadToThePhone() throws Exception {
		BrowserFragment files = BrowserFragment.getInstance();
		ViewPagerFragment.pager.setCurrentItem(3);
		idle(1000);
		select(files, "Public");
		menu(R.id.action_select_item);
		select(files, "readme.txt");
		// the phone's storage: 4 GB of 4 KB blocks, half free
		org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
		// The download starts with the registered storage stats in place and answers with
		// download_toast.
		files.actionModeCallback.onActionItemClicked(files.actionMode, new RoboMenuItem(R.id.download));
		idle(500);
		assertEquals(main.getString(R.string.download_toast), ShadowToast.getTextOfLatestToast());
		// the downloaded tabs' record names the file on the phone
		String path = null;
		// Polls up to 100 times 100 ms for the row the downloaded tab records in MediaDbHelper's
		// FileBrowser table; its path column names the file on the phone.
		for (int i = 0; i < 100 && path == null; i++) {
			idle(100);
			android.database.Cursor c = new MediaDbHelper(main).getReadableDatabase().query("FileBrowser", new String[] { "path" }, null, null, null, null, null);
			path = c.moveToFirst() ? c.getString(0) : null;
			// Each cursor is closed before the next try.
			c.close();
		}
		assertEquals("hello", new String(Files.readAllBytes(java.nio.file.Paths.get(path))));
		// TaskQueueDbHelper's Queue table must be empty by now.
		android.database.Cursor queue = new TaskQueueDbHelper(main).getReadableDatabase().query("Queue", null, null, null, null, null, null);
		// the finished row leaves the queue
		assertEquals(0, queue.getCount());
		queue.close();
	}

	@Test
	public void uploadPhoneFiles() throws Exception {
		phoneLetter("dear nas");
		BrowserFragment files = BrowserFragment.getInstance();
		ViewPagerFragment.pager.setCurrentItem(3);
		idle(1000);
		select(files, "Public");
		select(files, "a");
		uploadLetter();
		assertEquals("dear nas", new String(Files.readAllBytes(root.resolve("Public/a/letter.txt"))));

		// again: the NAS has it, so the app asks before overwriting
		phoneLetter("dear nas, again");
		uploadLetter();
		AlertDialog duplicate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.duplicate_titile), shadowOf(duplicate).getTitle().toString());
		duplicate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The old text is 8 bytes and the new one 15, so reaching 15 bytes means the overwrite has
		// landed; the wait is capped at 300 times 100 ms.
		for (int i = 0; i < 300 && Files.size(root.resolve("Public/a/letter.txt")) < 15; i++)
			idle(100);
		assertEquals("dear nas, again", new String(Files.readAllBytes(root.resolve("Public/a/letter.txt"))));
		uploadEnded();

		// a read-only share refuses
		main.onBackPressed();
		// Two backs go from Public/a to Public and then to the share list, where Archive can be
		// tapped.
		main.onBackPressed();
		select(files, "Archive");
		menu(R.id.action_upload);
		idle(1000);
		// The upload is refused in Archive with access_deny, and no upload screen is started, so
		// lastActivity returns null.
		assertEquals(main.getString(R.string.access_deny), ShadowToast.getTextOfLatestToast());
		assertEquals(null, lastActivity());
	}

	// The phone's Docs/letter.txt with the given text.
	private static void phoneLetter(String text) throws Exception {
		// The Docs folder in the phone's external storage, made if missing.
		java.io.File phone = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Docs");
		phone.mkdirs();
		Files.write(new java.io.File(phone, "letter.txt").toPath(), text.getBytes());
		// Free space is registered with each call, so the upload finds room.
		org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
	}

	// Files tab menu: upload; the phone's Docs/letter.txt into the folder open on the NAS
	private void uploadLetter() throws Exception {
		// The upload menu starts UploadActivity for the folder open on the NAS; the screen is
		// built from that very intent.
		menu(R.id.action_upload);
		idle(1000);
		Intent toUpload = lastActivity();
		assertEquals(UploadActivity.class.getName(), toUpload.getComponent().getClassName());
		ActivityController<UploadActivity> screen = Robolectric.buildActivity(UploadActivity.class, toUpload).setup();
		UploadActivity upload = screen.get();
		idle(500);
		ListView list = (ListView) upload.findViewById(R.id.file_browser_list);
		// Row 0 is tapped first; Docs is then found by name in UploadActivity.fileItems.
		tap(list, 0);
		tap(list, phoneNames(upload).indexOf("Docs"));
		// Selection mode, so the tap on letter.txt selects it.
		shadowOf(upload).clickMenuItem(R.id.action_select_item);
		tap(list, phoneNames(upload).indexOf("letter.txt"));
		upload.actionModeCallback.onActionItemClicked(upload.actionMode, new RoboMenuItem(R.id.action_upload));
		idle(500);
		// Choice 0 of the dialog the upload action opens; uploadCat passes 1 for a new folder.
		choose(0);
		// Waits up to 30 s for the file; on a second upload it already exists, so the loop ends at
		// once and the caller answers the overwrite prompt.
		for (int i = 0; i < 300 && !Files.exists(root.resolve("Public/a/letter.txt")); i++)
			idle(100);
		uploadEnded();
	}

	/** The phone's media store (not run under Robolectric): one camera photo, a real file. */
	public static class PhoneMedia extends android.content.ContentProvider {
		/**
		 * The real file whose path, size and time the rows report; set by the test before the
		 * provider is queried.
		 */
		static java.io.File photo;

		public boolean onCreate() { return true; }

		/**
		 * Image URIs get one row and any other URI an empty cursor. Columns are filled by name in
		 * the caller's order, any other column gets 1, and date_modified turns milliseconds into
		 * seconds, so 5,000 ms becomes 5.
		 */
		public android.database.Cursor query(android.net.Uri uri, String[] columns, String where, String[] args, String order) {
			android.database.MatrixCursor rows = new android.database.MatrixCursor(columns);
			if (uri.toString().contains("images")) {
				Object[] row = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					row[i] = columns[i].equals("_data") ? photo.getPath() : columns[i].equals("bucket_display_name") ? "Camera"
							: columns[i].equals("title") ? "cat" : columns[i].equals("_size") ? photo.length() : columns[i].equals("date_modified") ? photo.lastModified() / 1000 : 1;
				}
				rows.addRow(row);
			}
			return rows;
		}

		/**
		 * Writes are ignored: insert returns null, and delete and update report 0 rows.
		 */
		public String getType(android.net.Uri uri) { return null; }
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
		public int delete(android.net.Uri uri, String where, String[] args) { return 0; }
		public int update(android.net.Uri uri, android.content.ContentValues values, String where, String[] args) { return 0; }
	}

	@Test
	public void uploadPhoneMedia() throws Exception {
		// A real 4-byte file, so the _data path points at bytes the upload can read.
		PhoneMedia.photo = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/cat.jpg");
		PhoneMedia.photo.getParentFile().mkdirs();
		Files.write(PhoneMedia.photo.toPath(), "meow".getBytes());
		// Registers PhoneMedia under "media", the authority of the MediaStore content URIs.
		Robolectric.setupContentProvider(PhoneMedia.class, "media");
		org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
		NasFileBrowser photos = NasFileBrowser.getInstance();
		ViewPagerFragment.pager.setCurrentItem(1);
		idle(500);
		menu(R.id.action_sorting);
		// Folder view; tapping Photos opens it, so the upload targets Photos.
		choose(1);
		tapPhoto(photos, 0);
		menu(R.id.action_upload);
		idle(1000);
		uploadCat(0);
		assertEquals("meow", new String(Files.readAllBytes(root.resolve("Photos/cat.jpg"))));
		// into a new folder
		uploadCat(1);
		// The new-folder choice asks for a name, here Pets.
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) name.findViewById(R.id.editText1)).setText("Pets");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 300 && !Files.exists(root.resolve("Photos/Pets/cat.jpg")); i++)
			idle(100);
		assertEquals("meow", new String(Files.readAllBytes(root.resolve("Photos/Pets/cat.jpg"))));
		uploadEnded();
	}

	// Waits until the upload's task has ended: the next upload, in this test or a later one, starts.
	private static void uploadEnded() throws Exception {
		// Reads UploadManager's static taskRunning by reflection and polls up to 300 times 100 ms
		// while it is true.
		for (int i = 0; i < 300 && (Boolean) field(null, "com.welvozo.util.UploadManager", "taskRunning"); i++)
			idle(100);
	}

	// Photo tab menu: upload; the phone's camera photo into the open NAS folder (0) or a new one (1)
	private void uploadCat(int where) throws Exception {
		menu(R.id.action_upload);
		idle(1000);
		Intent toUpload = lastActivity();
		assertEquals(UploadMediaActivity.class.getName(), toUpload.getComponent().getClassName());
		UploadMediaActivity upload = Robolectric.buildActivity(UploadMediaActivity.class, toUpload).setup().get();
		idle(500);
		android.widget.GridView grid = (android.widget.GridView) upload.findViewById(R.id.photo_grid);
		tap(grid, 0);
		tap(grid, 0);
		// The upload action runs on what the taps selected; choice 0 of the dialog that follows
		// uploads into the open folder and choice 1 into a new one.
		upload.actionModeCallback.onActionItemClicked(upload.actionMode, new RoboMenuItem(R.id.action_upload));
		idle(500);
		choose(where);
		// Only choice 0 uploads straight away; choice 1 first asks for a folder name, which the
		// caller fills in before waiting itself.
		for (int i = 0; i < 300 && where == 0 && !Files.exists(root.resolve("Photos/cat.jpg")); i++)
			idle(100);
	}

	@Test
	public void filesLegacyFileBrowserFragment() throws Exception {
		FileBrowserFragment files = FileBrowserFragment.getInstance();
		ViewPagerFragment.pager.setCurrentItem(3);
		idle(1000);
		// The older tab keeps its list in browserState.entries.
		assertEquals("[Archive, Music, Photos, Public, Videos]", files(FileBrowserFragment.browserState.entries).toString());
		select(files, "Public");
		assertEquals("[a, readme.txt]", files(FileBrowserFragment.browserState.entries).toString());

		menu(R.id.action_create_folder);
		AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) create.findViewById(R.id.editText1)).setText("New");
		create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1500);
		assertTrue(Files.isDirectory(root.resolve("Public/New")));
		assertEquals("[a, New, readme.txt]", files(FileBrowserFragment.browserState.entries).toString());

		menu(R.id.action_select_item);
		select(files, "readme.txt");
		files.actionModeCallback.onActionItemClicked(files.actionMode, new RoboMenuItem(R.id.rename));
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.editText1)).setText("notes.txt");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1500);
		assertTrue(Files.exists(root.resolve("Public/notes.txt")));
		assertEquals("[a, New, notes.txt]", files(FileBrowserFragment.browserState.entries).toString());

		menu(R.id.action_select_item);
		select(files, "New");
		files.actionModeCallback.onActionItemClicked(files.actionMode, new RoboMenuItem(R.id.delete));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1500);
		assertTrue(!Files.exists(root.resolve("Public/New")));

		menu(R.id.action_select_item);
		select(files, "notes.txt");
		files.actionModeCallback.onActionItemClicked(files.actionMode, new RoboMenuItem(R.id.move));
		idle(1000);
		select(files, "Public");
		select(files, "a");
		files.actionModeCallback.onActionItemClicked(files.actionMode, new RoboMenuItem(R.id.paste));
		idle(1500);
		assertTrue(Files.exists(root.resolve("Public/a/notes.txt")));
		assertTrue(!Files.exists(root.resolve("Public/notes.txt")));
		assertEquals("[b, notes.txt]", files(FileBrowserFragment.browserState.entries).toString());

		menu(R.id.action_sorting);
		// Reverse name order here mixes the folder in with the file: notes.txt before b.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.image_name_opp).performClick();
		idle(1500);
		assertEquals("[notes.txt, b]", files(FileBrowserFragment.browserState.entries).toString());

		// refresh lists a new file in place: one folder up (the path text) is Public again
		write("Public/a/fresh.txt", 1);
		menu(R.id.action_refresh);
		idle(1500);
		// fresh.txt falls between them in reverse order.
		assertEquals("[notes.txt, fresh.txt, b]", files(FileBrowserFragment.browserState.entries).toString());
		// Clicking the path text goes one folder up, to Public, which now holds only a.
		files.pathText.performClick();
		idle(500);
		assertEquals("[a]", files(FileBrowserFragment.browserState.entries).toString());

		// On this firmware a phone file goes up by the older upload path
		select(files, "a");
		phoneLetter("dear nas");
		// The same helper, with the older tab still showing Public/a.
		uploadLetter();
		assertEquals("dear nas", new String(Files.readAllBytes(root.resolve("Public/a/letter.txt"))));
	}

	/**
	 * Taps the row with that name; the name must be in the current list, since indexOf gives -1
	 * otherwise.
	 */
	private void select(BrowserFragment files, String name) throws Exception {
		tap(files.fileList, files(BrowserFragment.browseState.items).indexOf(name));
	}

	private void select(FileBrowserFragment files, String name) throws Exception {
		tap(files.fileList, files(FileBrowserFragment.browserState.entries).indexOf(name));
	}

	/**
	 * Names from UploadActivity's static fileItems in row order, so a name's index matches its
	 * row.
	 */
	private static List<String> phoneNames(UploadActivity upload) {
		List<String> names = new ArrayList<>();
		for (Object o : UploadActivity.fileItems)
			names.add(((com.welvozo.util.MediaItem2) o).getName());
		return names;
	}

	/**
	 * The names of FileItem2 items, in list order.
	 */
	private static List<String> files(List<?> items) {
		List<String> names = new ArrayList<>();
		for (Object o : items)
			names.add(((FileItem2) o).getName());
		return names;
	}

	// the grid wraps the fragment's adapter (sticky headers): a cell of the adapter itself
	private static void tapPhoto(NasFileBrowser photos, int position) throws Exception {
		// Uses gridAdapter, or headerAdapter when gridAdapter is null.
		Object adapter = field(photos, "gridAdapter");
		if (adapter == null)
			adapter = field(photos, "headerAdapter");
		((android.widget.Adapter) adapter).getView(position, null, photos.photoGrid).performClick();
		idle(1500);
	}

	/**
	 * Titles of the photo tab's current items, in list order.
	 */
	private static List<String> photos() {
		List<String> names = new ArrayList<>();
		for (Object o : NasFileBrowser.currentState.items)
			names.add(((PhotoItem) o).getTitle());
		return names;
	}

	/**
	 * The label each music row shows, as returned by getSessionId.
	 */
	private static List<String> songs() {
		List<String> names = new ArrayList<>();
		for (Object o : ItemListFragment.musicState.musicItems)
			names.add(((TransferState) o).getSessionId());
		return names;
	}

	/**
	 * performClick on a freshly built row view fires only a listener that getView set on it; then
	 * waits 1.5 s for the result.
	 */
	private static void tap(android.widget.AdapterView<?> list, int position) throws Exception {
		list.getAdapter().getView(position, null, list).performClick();
		idle(1500);
	}

	/**
	 * Clicks an options-menu item of the main screen and gives it 100 ms.
	 */
	private void menu(int id) throws Exception {
		shadowOf(main).clickMenuItem(id);
		idle(100);
	}

	// Runs the current tab's search dialog for the given text.
	private void search(String text) throws Exception {
		menu(R.id.action_search);
		// The search dialog's view is the EditText itself.
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(search).getView()).setText(text);
		search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1500);
	}

	private void choose(int position) throws Exception {
		ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// performItemClick reaches the dialog list's item listener; the position is also passed as
		// the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle(1500);
	}

	// ---- tree

	private Path write(String rel, int size) throws Exception {
		// Makes any missing parent folders, writes size zero bytes and returns the path, so
		// callers can overwrite the content or set the time.
		Path f = root.resolve(rel);
		Files.createDirectories(f.getParent());
		Files.write(f, new byte[size]);
		return f;
	}

	private void song(String rel, String title, String artist) throws Exception {
		// 1024 zero bytes followed by a 128-byte tag in the ID3v1 layout: "TAG", a 30-byte title,
		// a 30-byte artist, and zeros after that.
		byte[] data = new byte[1024 + 128];
		// ISO-8859-1 keeps one byte per character, so the fields stay at their offsets.
		byte[] tag = ("TAG" + pad(title) + pad(artist)).getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(tag, 0, data, 1024, tag.length);
		// write with size 0 only makes the folders and the file; the tagged bytes replace it.
		Files.write(write(rel, 0), data);
	}

	private static String pad(String s) {
		// Pads to 30 characters and turns spaces into NUL, so "Anna" becomes Anna followed by 26
		// NULs; a longer string is not cut, so values must stay within 30 characters to keep the
		// artist at its offset.
		return String.format("%-30s", s).replace(' ', '\0');
	}

	private void photo(String rel, String date) throws Exception {
		// A 100-byte file whose modification time is set from the given instant; the date view
		// groups photos by this time.
		Path f = write(rel, 100);
		Files.setLastModifiedTime(f, FileTime.from(Instant.parse(date)));
	}

	// ---- running
}
