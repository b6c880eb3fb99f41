package com.welvozo.nas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.app.AlertDialog;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.welvozo.util.AppSession;
import com.welvozo.util.ConnectionEvents;
import com.welvozo.util.DataCache;
import com.welvozo.util.FileItem2;
import com.welvozo.util.MediaDbHelper;
import com.welvozo.util.MediaType3;
import com.mobeta.android.dslv.DragSortListView;
import com.welvozo.util.MusicItem;
import com.welvozo.util.NowPlayingState;
import com.welvozo.util.PlaybackQueue;
import com.welvozo.util.RendererManager;
import com.zyxel.zCloud.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The downloaded-content tabs and the players, each from the program's start:
 * no NAS is chosen, the user leaves the device list, and the main screen shows the downloaded
 * tabs with the files that the test put on the phone's storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStateApplication.class)
public class LocalAndPlayerJobsTest {
	Application app;
	ActivityController<MainActivity> screen;
	ActivityController<MusicPlayActivity> playerScreen;
	MainActivity main;
	ServiceController<MusicService> musicController;
	ServiceController<RemoteControlService> remoteController;
	MusicService music;
	RemoteControlService remote;
	File storage;
	File first, second;

	static void settlePlayerTasks() throws InterruptedException {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) MusicService.executor;
		for (int i = 0; i < 300 && (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()); i++)
			Thread.sleep(10);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void bind(Class<?> type, android.app.Service service) {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
				new ComponentName(app, type), service.onBind(new Intent()));
	}

	// A downloaded file on the phone's storage with its row in the local media table.
	File download(String table, String folder, String name, String title) throws Exception {
		File file = new File(storage, folder + "/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[64]);
		ContentValues row = new ContentValues();
		row.put("title", title);
		// the file list keeps the extension as the artist
		row.put("artist", table.equals("FileBrowser") ? name.substring(name.lastIndexOf('.') + 1) : "Artist");
		row.put("album", "Album");
		row.put("path", file.getPath());
		// a downloaded video keeps its thumbnail beside it
		File thumbnail = new File(file.getPath() + ".jpg");
		if (table.equals("Video"))
			Files.write(thumbnail.toPath(), new byte[16]);
		row.put("albumart_path", table.equals("Video") ? thumbnail.getPath() : "");
		row.put("extension", name.substring(name.lastIndexOf('.') + 1));
		MediaDbHelper db = new MediaDbHelper(app);
		db.getWritableDatabase().insert(table, null, row);
		db.close();
		return file;
	}

	@Before
	public void startOffline() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// a phone that knows no NAS yet (other tests of this run may have logged in)
		AppSession.clearSession(null);
		// and whose player flags are as a new process has them (tasks of earlier tests done)
		settlePlayerTasks();
		for (Class<?> type : new Class<?>[] {MusicService.class, WelvoZoService.class, MusicPlayActivity.class})
			for (java.lang.reflect.Field field : type.getDeclaredFields())
				if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
					field.setAccessible(true);
					if (field.getType() == boolean.class)
						field.setBoolean(null, false);
					else if (field.getType() == int.class)
						field.setInt(null, 0);
				}
		MusicService.nextPlayIndex = -1;
		NowPlayingState.getInstance().clearItems();
		NowPlayingState.getInstance().setIndex(0);
		PlaybackQueue.getInstance().clearItems();
		// a TV on the LAN, in the Connect SDK stand-in
		System.setProperty(DiscoveryManager.RENDERERS_PROPERTY, "Living room TV|DLNA");
		musicController = Robolectric.buildService(MusicService.class).create();
		remoteController = Robolectric.buildService(RemoteControlService.class).create();
		music = musicController.get();
		remote = remoteController.get();
		bind(MusicService.class, music);
		bind(RemoteControlService.class, remote);
		storage = android.os.Environment.getExternalStorageDirectory();
		first = download("Music", "Music", "one.mp3", "First song");
		second = download("Music", "Music", "two.mp3", "Second song");

		// the tabs are single instances: one that a main screen of an earlier test still holds is
		// made new, as in a new process
		for (android.support.v4.app.Fragment tab : new android.support.v4.app.Fragment[] {FirstTabFragment.getInstance(),
				SecondTabFragment.getInstance(), AppContext.getInstance(), FileBrowserFragment2.getInstance()})
			if (tab.getActivity() != null) {
				ReflectionHelpers.callInstanceMethod(tab, "initState");
				ReflectionHelpers.setField(tab, "mState", 0);
				ReflectionHelpers.setField(tab, "mView", null);
				ReflectionHelpers.setField(tab, "mContainer", null);
			}
		screen = Robolectric.buildActivity(MainActivity.class).setup();
		main = screen.get();
		// no NAS yet: the device list opens; the user leaves it and the downloaded tabs show
		ShadowActivity.IntentForResult toFind = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(toFind.intent, Activity.RESULT_CANCELED, null);
		idle();
		deliver();
		assertTrue(main.currentFragment instanceof BrowserMainFragment);
	}

	// Brings the started services their intents, as the system does.
	void deliver() {
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			android.app.Service service = started.getComponent().getClassName().equals(MusicService.class.getName()) ? music : remote;
			service.onStartCommand(started, 0, 1);
			idle();
		}
	}

	// The local files play in the phone player as soon as they are prepared.
	static void playable(File file) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
				new ShadowMediaPlayer.MediaInfo(4000, 0));
	}

	static AlertDialog lastDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	// The select action mode of a tab, started by its menu item.
	static void select(Activity activity, ActionMode.Callback callback, int... rows) {
	}

	@After
	public void closeMainScreen() throws Exception {
		if (RendererManager.getInstance().getCurrentController() != null)
			RendererManager.getInstance().getCurrentController().disconnect();
		idle();
		if (!screen.get().isDestroyed())
			screen.pause().stop().destroy();
		idle();
		musicController.destroy();
		remoteController.destroy();
		idle();
		settlePlayerTasks();
		System.clearProperty(DiscoveryManager.RENDERERS_PROPERTY);
	}

	// The photo grid's cells (the grid wraps the tab's adapter for its headers).
	static BaseAdapter cells(GridView grid) {
		return (BaseAdapter) ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void downloadedMusic() throws Exception {
		FirstTabFragment tab = FirstTabFragment.getInstance();
		ListView list = (ListView) main.findViewById(R.id.music_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("First song", ((MusicItem) list.getAdapter().getItem(0)).getTitle());

		// search
		shadowOf(main).clickMenuItem(R.id.action_search);
		AlertDialog search = lastDialog();
		((EditText) shadowOf(search).getView()).setText("Second");
		search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		list = (ListView) main.findViewById(R.id.music_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Second song", ((MusicItem) list.getAdapter().getItem(0)).getTitle());
		main.onBackPressed();
		list = (ListView) main.findViewById(R.id.music_list);
		assertEquals(2, list.getAdapter().getCount());

		// play: a tap on the first row plays the list from there in the phone player
		playable(first);
		playable(second);
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals(MusicPlayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		deliver();
		assertTrue(music.isPlaying());
		assertEquals("First song", music.getSongName());

		// select the second song: add it to now playing, then delete it
		shadowOf(main).clickMenuItem(R.id.action_select_item);
		assertNotNull(tab.actionMode);
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals(1, tab.countSelected());
		tab.addToNowPlaying();
		idle();
		assertEquals(3, music.getPlaylist().size());
		shadowOf(main).clickMenuItem(R.id.action_select_item);
		list.getAdapter().getView(1, null, list).performClick();
		tab.actionCallback.onActionItemClicked(tab.actionMode, new RoboMenuItem(R.id.delete));
		idle();
		assertFalse(second.exists());
		list = (ListView) main.findViewById(R.id.music_list);
		assertEquals(1, list.getAdapter().getCount());

		// the last song is removed while the screen is away: back on the tab it is gone
		removeWhileAway(first, "Music");
		list = (ListView) main.findViewById(R.id.music_list);
		assertEquals(0, list.getAdapter().getCount());
	}

	// Runs a tab's search dialog for the given text.
	void search(String text) {
		shadowOf(main).clickMenuItem(R.id.action_search);
		AlertDialog dialog = lastDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void downloadedPhotos() throws Exception {
		File beach = download("Photo", "Photo", "beach.jpg", "beach");
		File hills = download("Photo", "Photo", "hills.jpg", "hills");
		BrowserMainFragment.pager.setCurrentItem(1);
		idle();
		SecondTabFragment tab = SecondTabFragment.getInstance();
		shadowOf(main).clickMenuItem(R.id.action_refresh);
		GridView grid = (GridView) main.findViewById(R.id.photo_grid);
		assertEquals(2, cells(grid).getCount());

		search("hill");
		grid = (GridView) main.findViewById(R.id.photo_grid);
		assertEquals(1, cells(grid).getCount());
		main.onBackPressed();
		grid = (GridView) main.findViewById(R.id.photo_grid);
		assertEquals(2, cells(grid).getCount());

		// a tap opens the viewer at that photo
		cells(grid).getView(1, null, grid).performClick();
		assertEquals(PhotoPagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, DataCache.getInstance().getCurrentIndex());

		// slideshow of the selected photos
		shadowOf(main).clickMenuItem(R.id.action_select_item);
		assertNotNull(tab.actionMode);
		cells(grid).getView(0, null, grid).performClick();
		tab.actionModeCallback.onActionItemClicked(tab.actionMode, new RoboMenuItem(R.id.slide_show));
		assertEquals(PhotoPagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, DataCache.getInstance().getItems().size());
		assertEquals(PhotoListSource.SELECTTOSLIDESHOW, DataCache.getInstance().getSourceType());

		// delete
		shadowOf(main).clickMenuItem(R.id.action_select_item);
		cells(grid).getView(0, null, grid).performClick();
		tab.actionModeCallback.onActionItemClicked(tab.actionMode, new RoboMenuItem(R.id.delete));
		idle();
		assertFalse(beach.exists());
		assertTrue(hills.exists());
		grid = (GridView) main.findViewById(R.id.photo_grid);
		assertEquals(1, cells(grid).getCount());

		// the last photo is removed while the screen is away: back on the tab it is gone
		removeWhileAway(hills, "Photo");
		grid = (GridView) main.findViewById(R.id.photo_grid);
		assertEquals(0, cells(grid).getCount());
	}

	@Test
	public void downloadedVideos() throws Exception {
		File trip = download("Video", "Video", "trip.mp4", "trip");
		File party = download("Video", "Video", "party.mp4", "party");
		BrowserMainFragment.pager.setCurrentItem(2);
		idle();
		AppContext tab = AppContext.instance;
		shadowOf(main).clickMenuItem(R.id.action_refresh);
		ListView list = (ListView) main.findViewById(R.id.video_list);
		assertEquals(2, list.getAdapter().getCount());

		// a tap plays it in the phone's video player
		list.getAdapter().getView(1, null, list).performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/*", view.getType());
		assertEquals(Uri.fromFile(party), view.getData());

		// delete
		shadowOf(main).clickMenuItem(R.id.action_select_item);
		assertNotNull(tab.actionMode);
		list.getAdapter().getView(0, null, list).performClick();
		tab.actionModeCallback.onActionItemClicked(tab.actionMode, new RoboMenuItem(R.id.delete));
		idle();
		assertFalse(trip.exists());
		list = (ListView) main.findViewById(R.id.video_list);
		assertEquals(1, list.getAdapter().getCount());

		// the last video is removed while the screen is away: back on the tab it is gone
		removeWhileAway(party, "Video");
		list = (ListView) main.findViewById(R.id.video_list);
		assertEquals(0, list.getAdapter().getCount());

		// a later search that finds nothing says so
		search("nothing");
		assertEquals(main.getString(R.string.no_search_file), shadowOf(lastDialog()).getMessage().toString());
	}

	// Deletes the file and empties its table while the main screen is paused, then resumes it.
	void removeWhileAway(File file, String table) {
		file.delete();
		MediaDbHelper db = new MediaDbHelper(app);
		db.getWritableDatabase().delete(table, null, null);
		db.close();
		screen.pause().resume();
	}

	// The row of the phone-files list that shows the given name.
	View fileRow(String name) {
		ListView list = (ListView) main.findViewById(R.id.file_browser_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((FileItem2) list.getAdapter().getItem(i)).getTitle().equals(name))
				return list.getAdapter().getView(i, null, list);
		throw new AssertionError(name + " not listed");
	}

	List<String> fileNames() {
		List<String> names = new ArrayList<String>();
		for (Object item : FileBrowserFragment2.items)
			names.add(((FileItem2) item).getTitle());
		return names;
	}

	void fileAction(String name, int action) {
		FileBrowserFragment2 tab = FileBrowserFragment2.getInstance();
		shadowOf(main).clickMenuItem(R.id.action_select_item);
		fileRow(name).performClick();
		tab.actionModeCallback.onActionItemClicked(tab.actionMode, new RoboMenuItem(action));
		idle();
	}

	@Test
	public void phoneFiles() throws Exception {
		File notes = download("FileBrowser", "FileBrowser", "notes.txt", "notes.txt");
		File report = download("FileBrowser", "FileBrowser", "report.pdf", "report.pdf");
		BrowserMainFragment.pager.setCurrentItem(3);
		idle();
		assertEquals(PageType.Downloaded_FileBrowserFragment, ((GlobalStateApplication) app).getCurrentPage());
		shadowOf(main).clickMenuItem(R.id.action_refresh);
		assertEquals(2, fileNames().size());

		// sort by name, ascending then descending
		shadowOf(main).clickMenuItem(R.id.action_sorting);
		shadowOf(lastDialog()).getView().findViewById(R.id.image_name).performClick();
		assertEquals(Arrays.asList("notes.txt", "report.pdf"), fileNames());
		shadowOf(main).clickMenuItem(R.id.action_sorting);
		shadowOf(lastDialog()).getView().findViewById(R.id.image_name_opp).performClick();
		assertEquals(Arrays.asList("report.pdf", "notes.txt"), fileNames());

		search("note");
		assertEquals(Arrays.asList("notes.txt"), fileNames());
		main.onBackPressed();
		assertEquals(2, fileNames().size());

		// open: the phone's viewer for the type
		fileRow("notes.txt").performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(notes), open.getData());

		// copy: a numbered sibling
		fileAction("notes.txt", R.id.copy);
		File copy = new File(notes.getParentFile(), "notes_1.txt");
		for (int i = 0; i < 100 && !fileNames().contains("notes_1.txt"); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(copy.exists());
		assertEquals(3, fileNames().size());

		// rename: a name the code refuses, then a good one
		fileAction("report.pdf", R.id.rename);
		AlertDialog rename = lastDialog();
		((EditText) rename.findViewById(R.id.editText1)).setText("bad:name.pdf");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(main.getString(R.string.naming_error), ShadowToast.getTextOfLatestToast());
		assertTrue(report.exists());
		rename = lastDialog();
		((EditText) rename.findViewById(R.id.editText1)).setText("summary.pdf");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(report.exists());
		assertTrue(new File(report.getParentFile(), "summary.pdf").exists());
		assertTrue(fileNames().contains("summary.pdf"));

		// delete
		fileAction("notes_1.txt", R.id.delete);
		assertFalse(copy.exists());
		assertFalse(fileNames().contains("notes_1.txt"));

		// share: the chooser with the file
		fileAction("notes.txt", R.id.share);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(notes), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// back from a search: the list is where it was scrolled to, and no saved position is left
		for (int i = 10; i < 40; i++)
			download("FileBrowser", "FileBrowser", "more" + i + ".txt", "more" + i + ".txt");
		shadowOf(main).clickMenuItem(R.id.action_refresh);
		ListView list = (ListView) main.findViewById(R.id.file_browser_list);
		list.setSelection(20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(20, list.getFirstVisiblePosition());
		search("summary");
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(20, list.getFirstVisiblePosition());
		assertTrue(((java.util.Stack) ReflectionHelpers.getStaticField(FileBrowserFragment2.class, "positionStack")).isEmpty());

		// back on the screen after a file was swapped for another elsewhere: the table's files show
		download("FileBrowser", "FileBrowser", "memo.txt", "memo.txt");
		MediaDbHelper db = new MediaDbHelper(app);
		db.getWritableDatabase().delete("FileBrowser", "title='summary.pdf'", null);
		db.close();
		screen.pause().resume();
		assertTrue(fileNames().contains("memo.txt"));
		assertFalse(fileNames().contains("summary.pdf"));
	}

	// The music tab's first row is tapped: the phone player plays the downloaded songs and the
	// player screen opens.
	MusicPlayActivity playFromMusicTab() throws Exception {
		File third = download("Music", "Music", "three.mp3", "Third song");
		playable(first);
		playable(second);
		playable(third);
		shadowOf(main).clickMenuItem(R.id.action_refresh);
		ListView list = (ListView) main.findViewById(R.id.music_list);
		list.getAdapter().getView(0, null, list).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		deliver();
		// this one needs the loading dialog that onResume makes
		dropSticky("com.welvozo.nas.loading_cancel");
		MusicPlayActivity player = (playerScreen = Robolectric.buildActivity(MusicPlayActivity.class, open).setup()).get();
		idle();
		assertTrue(music.isPlaying());
		return player;
	}

	@Test
	public void musicPlayer() throws Exception {
		MusicPlayActivity player = playFromMusicTab();
		assertEquals("First song", ((TextView) player.findViewById(R.id.music_songname)).getText().toString());
		assertEquals(3, player.playlist.size());

		player.findViewById(R.id.music_start_btn).performClick();
		idle();
		assertFalse(music.isPlaying());
		player.findViewById(R.id.music_start_btn).performClick();
		idle();
		assertTrue(music.isPlaying());

		player.findViewById(R.id.music_next_btn).performClick();
		idle();
		assertEquals("Second song", music.getSongName());
		player.findViewById(R.id.music_previous_btn).performClick();
		idle();
		assertEquals("First song", music.getSongName());

		// seek to 1.5 s of the downloaded file, for which the player reports no buffering
		SeekBar seek = (SeekBar) player.findViewById(R.id.music_seekbar);
		seek.setMax(4000);
		seek.setProgress(1500);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		idle();
		assertEquals(1500, music.getBufferedPosition());

		player.findViewById(R.id.music_repeat_btn).performClick();
		assertEquals(1, music.getRepeatMode());
		player.findViewById(R.id.music_repeat_btn).performClick();
		assertEquals(2, music.getRepeatMode());
		player.findViewById(R.id.music_repeat_btn).performClick();
		assertEquals(0, music.getRepeatMode());
		player.findViewById(R.id.music_shuffle_btn).performClick();
		assertEquals(1, music.getPlayMode());
		player.findViewById(R.id.music_shuffle_btn).performClick();
		assertEquals(0, music.getPlayMode());

		// playlist: the first song dragged to the end, then the (now) first removed
		DragSortListView songs = (DragSortListView) player.findViewById(R.id.music_list_view);
		new PlaylistDragListener(player).drop(0, 2);
		assertEquals("Second song", ((MusicItem) music.getPlaylist().get(0)).getTitle());
		assertEquals("First song", ((MusicItem) music.getPlaylist().get(2)).getTitle());
		assertEquals(2, NowPlayingState.getInstance().getIndex());
		new PlaylistRemoveListener(player).remove(0);
		assertEquals(2, music.getPlaylist().size());
		assertEquals("Third song", ((MusicItem) music.getPlaylist().get(0)).getTitle());
		assertEquals("First song", music.getSongName());

		// the notification's buttons
		app.sendBroadcast(new Intent("com.welvozo.nas.musicservicecommand.togglepause"));
		idle();
		assertFalse(music.isPlaying());
		app.sendBroadcast(new Intent("com.welvozo.nas.musicservicecommand.togglepause"));
		idle();
		assertTrue(music.isPlaying());
		music.setRepeatMode(1);
		app.sendBroadcast(new Intent("com.welvozo.nas.musicservicecommand.next"));
		idle();
		assertEquals("Third song", music.getSongName());

		// a volume key opens the volume dialog
		player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		// clear all: the queue empties and the screen closes
		shadowOf(player).clickMenuItem(R.id.clear_all_items);
		lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, music.getPlaylist().size());
		assertTrue(player.isFinishing());
	}

	String nowPlayingTitle() {
		return ((TextView) main.findViewById(R.id.nowplaying_title)).getText().toString();
	}

	@Test
	public void nowPlayingBar() throws Exception {
		MusicPlayActivity player = playFromMusicTab();
		// back from the player screen to the downloaded tabs
		shadowOf(player).clickMenuItem(android.R.id.home);
		assertTrue(player.isFinishing());
		playerScreen.pause().stop().destroy();
		screen.pause().resume();
		idle();
		View bar = main.findViewById(R.id.nowplaying);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("First song", nowPlayingTitle());

		bar.findViewById(R.id.nowplaying_play).performClick();
		idle();
		assertFalse(music.isPlaying());
		bar.findViewById(R.id.nowplaying_play).performClick();
		idle();
		assertTrue(music.isPlaying());
		bar.findViewById(R.id.nowplaying_next).performClick();
		idle();
		assertEquals("Second song", music.getSongName());
		assertEquals("Second song", nowPlayingTitle());
		bar.findViewById(R.id.nowplaying_back).performClick();
		idle();
		assertEquals("First song", music.getSongName());
		assertEquals("First song", nowPlayingTitle());
		// played to their ends, songs are followed by the next ones, with the player screen closed
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("Second song", music.getSongName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("Third song", music.getSongName());
		assertTrue(music.isPlaying());

		bar.performClick();
		assertEquals(MusicPlayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	// A device hands a sticky broadcast to a new receiver after the code that registers it has
	// run, Robolectric at once: the screens' receivers need their views first.
	static void dropSticky(String action) {
		((Map<?, ?>) ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "stickyIntents"))
				.remove(action);
	}

	// The renderer dialog of the tab's TV menu item, once its list has the phone and the TV.
	ListView renderers() throws Exception {
		dropSticky(ConnectionEvents.ACTION_DEVICES_UPDATED);
		shadowOf(main).clickMenuItem(R.id.remote_tv);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.renderer_list);
		for (int i = 0; i < 100 && list.getAdapter().getCount() < 2; i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(2, list.getAdapter().getCount());
		return list;
	}

	List<String> drawer() {
		List<String> rows = new ArrayList<String>();
		for (Object row : main.drawerItems)
			rows.add(((LabelCount) row).text);
		return rows;
	}

	int tvIcon() {
		return shadowOf(BaseFragment.menu.findItem(R.id.remote_tv).getIcon()).getCreatedFromResId();
	}

	@Test
	public void castToRenderer() throws Exception {
		MusicPlayActivity player = playFromMusicTab();
		shadowOf(player).clickMenuItem(android.R.id.home);
		screen.pause().resume();
		ListView list = renderers();
		View tv = list.getAdapter().getView(1, null, list);
		assertTrue(texts(tv).contains("Living room TV"));
		tv.performClick();
		idle();
		ConnectableDevice device = DiscoveryManager.getInstance().getCompatibleDevices().values().iterator().next();
		assertTrue(device.isConnected());
		assertEquals("Living room TV", RendererManager.getInstance().getCurrentController().getFriendlyName());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(R.drawable.navigation_tv_smarttv, tvIcon());
		// the songs move to the TV, which the drawer shows
		deliver();
		for (int i = 0; i < 100 && device.getCapability(DeviceService.class).getMediaUrl() == null; i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(device.getCapability(DeviceService.class).getMediaUrl().endsWith("one.mp3"));
		assertTrue(drawer().contains("Living room TV"));
		tvPlaying(true);

		// the phone's row disconnects: the songs come back to the phone
		list = renderers();
		list.getAdapter().getView(0, null, list).performClick();
		idle();
		assertFalse(device.isConnected());
		assertEquals(null, RendererManager.getInstance().getCurrentController());
		assertEquals(R.drawable.mainmenu_tv, tvIcon());
		// the TV's own song list is reset, the phone's player takes up the now-playing list
		assertEquals(0, remote.getPlaylist().size());
		deliver();
		assertTrue(music.isPlaying());
		assertEquals("First song", music.getSongName());
		assertEquals(3, music.getPlaylist().size());
		assertFalse(drawer().contains("Living room TV"));
	}

	@Test
	public void photoViewer() throws Exception {
		for (String name : new String[] {"a", "b", "c"}) {
			File photo = new File(storage, "Photo/" + name + ".jpg");
			photo.getParentFile().mkdirs();
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new java.io.FileOutputStream(photo));
			ContentValues row = new ContentValues();
			row.put("title", name);
			row.put("album", "Album");
			row.put("path", photo.getPath());
			row.put("extension", "jpg");
			MediaDbHelper db = new MediaDbHelper(app);
			db.getWritableDatabase().insert("Photo", null, row);
			db.close();
		}
		BrowserMainFragment.pager.setCurrentItem(1);
		idle();
		shadowOf(main).clickMenuItem(R.id.action_refresh);
		GridView grid = (GridView) main.findViewById(R.id.photo_grid);
		idle();
		cells(grid).getView(0, null, grid).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// the viewer covers the main screen
		screen.pause().stop();
		// not made visible: its menu's share provider needs a package monitor that Robolectric lacks
		PhotoPagerActivity viewer = Robolectric.buildActivity(PhotoPagerActivity.class, open).create().start().postCreate(null).resume().get();
		deliver();
		ViewPager pages = (ViewPager) viewer.findViewById(R.id.pager);
		assertEquals(0, pages.getCurrentItem());

		// slideshow on the phone: the next photo after 5 s; a tap stops it (the later slides
		// follow the settled page, which needs a laid-out pager)
		viewer.onOptionsItemSelected(new RoboMenuItem(R.id.slideshow));
		assertTrue((Boolean) ReflectionHelpers.getField(viewer, "slideshowRunning"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
		assertEquals(1, pages.getCurrentItem());
		viewer.onSingleTapConfirmed(null);
		assertFalse((Boolean) ReflectionHelpers.getField(viewer, "slideshowRunning"));

		// swipe
		pages.setCurrentItem(2);
		idle();
		assertEquals(2, pages.getCurrentItem());

		// share: the shown photo's file goes to the share provider
		Intent share = ReflectionHelpers.callInstanceMethod(viewer, "createShareIntent");
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(new File(storage, "Photo/c.jpg")), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	String tvMedia() {
		ConnectableDevice device = DiscoveryManager.getInstance().getCompatibleDevices().values().iterator().next();
		return device.getCapability(DeviceService.class).getMediaUrl();
	}

	void waitForTv(String name) throws Exception {
		for (int i = 0; i < 200 && (tvMedia() == null || !tvMedia().endsWith(name)); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(tvMedia() + " is not " + name, tvMedia() != null && tvMedia().endsWith(name));
	}

	// The TV control's play state, once the renderer's status has come in.
	void tvPlaying(boolean playing) {
		for (int i = 0; i < 30 && remote.isPlaying() != playing; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(playing, remote.isPlaying());
	}

	@Test
	public void tvVideoControl() throws Exception {
		download("Video", "Video", "trip.mp4", "trip");
		download("Video", "Video", "party.mp4", "party");
		BrowserMainFragment.pager.setCurrentItem(2);
		idle();
		shadowOf(main).clickMenuItem(R.id.action_refresh);
		ListView list = renderers();
		list.getAdapter().getView(1, null, list).performClick();
		idle();
		assertNotNull(RendererManager.getInstance().getCurrentController());

		// a tap on the first video plays it on the TV and opens the TV control screen
		list = (ListView) main.findViewById(R.id.video_list);
		list.getAdapter().getView(0, null, list).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(RemoteVideoPlayActivity.class.getName(), open.getComponent().getClassName());
		deliver();
		waitForTv("trip.mp4");
		RemoteVideoPlayActivity control = Robolectric.buildActivity(RemoteVideoPlayActivity.class, open).setup().get();
		idle();

		// the launched video plays, as the screen shows; play/pause pauses first
		tvPlaying(true);
		assertEquals(R.drawable.playaction_pause, shadowOf(((ImageButton) control.findViewById(R.id.music_start_btn)).getDrawable()).getCreatedFromResId());
		control.findViewById(R.id.music_start_btn).performClick();
		idle();
		tvPlaying(false);
		control.findViewById(R.id.music_start_btn).performClick();
		idle();
		tvPlaying(true);

		control.findViewById(R.id.music_next_btn).performClick();
		waitForTv("party.mp4");
		control.findViewById(R.id.music_previous_btn).performClick();
		waitForTv("trip.mp4");

		// seek to 1.5 s on the TV
		SeekBar seek = (SeekBar) control.findViewById(R.id.music_seekbar);
		seek.setMax(60000);
		seek.setProgress(1500);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		final Object[] position = new Object[1];
		DiscoveryManager.getInstance().getCompatibleDevices().values().iterator().next().getCapability(MediaControl.class)
				.getPosition(new MediaControl.PositionListener() {
					public void onSuccess(Object o) { position[0] = o; }
					public void onError(ServiceCommandError e) { position[0] = e; }
				});
		for (int i = 0; i < 100 && position[0] == null; i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(Long.valueOf(1500), position[0]);

		// the playlist: the other video removed
		new PlaylistRemoveListener2(control).remove(1);
		assertEquals(1, control.playList.size());
		assertEquals(1, remote.videoItems.size());

		// stop: clear all ends the TV's playing and closes the screen
		shadowOf(control).clickMenuItem(R.id.clear_all_items);
		lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(control.isFinishing());
		assertEquals(MediaType3.NotPlaying, RendererManager.getInstance().getCurrentController().getMediaType());
		assertEquals(0, PlaybackQueue.getInstance().getItems().size());
	}

	static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder out = new StringBuilder();
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				out.append(texts(((android.view.ViewGroup) view).getChildAt(i))).append('|');
		return out.toString();
	}
}
