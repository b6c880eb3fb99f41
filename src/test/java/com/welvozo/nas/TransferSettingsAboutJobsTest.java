package com.welvozo.nas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvozo.net.DeviceDiscovery;
import com.welvozo.util.AppSession;
import com.welvozo.util.DownloadQueue;
import com.welvozo.util.FileItem2;
import com.welvozo.util.MediaItem2;
import com.welvozo.util.MediaType2;
import com.welvozo.util.SettingsDbHelper;
import com.welvozo.util.UploadManager;
import com.zyxel.zCloud.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The drawer's task, settings and about screens, each run from the main screen logged
 * in to the NAS stand-in (on loopback): download tasks, upload tasks, instant upload, settings,
 * about.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferSettingsAboutJobsTest {
	Path root;
	NasServer nas;
	NasDiscovery discovery;
	int port;
	ActivityController<MainActivity> controller;
	MainActivity main;

	@Before
	public void logIn() throws Exception {
		// no session left over from an earlier test: the main screen opens the device list
		AppSession.clearSession(AppSession.getInstance());
		root = Files.createTempDirectory("nas");
		Files.createDirectories(root.resolve("Public/docs"));
		Files.write(root.resolve("Public/docs/report.txt"), "quarterly report".getBytes());
		Files.write(root.resolve("Public/docs/notes.txt"), "notes".getBytes());
		nas = new NasServer(root, "NAS-C2", 51000);
		nas.addUser("admin", "secret");
		port = nas.start(0);
		discovery = new NasDiscovery(nas, 0, 50127);
		discovery.start();
		DeviceDiscovery.broadcastAddress = "127.0.0.1";
		DeviceDiscovery.broadcastPort = discovery.getPort();
		bindServiceOf(MusicService.class, Robolectric.buildService(MusicService.class).create().get());
		bindServiceOf(RemoteControlService.class, Robolectric.buildService(RemoteControlService.class).create().get());

		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		logIn(main, port);
		assertTrue(AppSession.isLoggedIn());
		// Android posts a sticky broadcast to a new receiver after the screen's onResume; Robolectric
		// delivers it inside registerReceiver, before the task screens have bound their views.
		Map sticky = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "stickyIntents");
		sticky.remove("com.welvozo.nas.mainactivity.loging");
		// the phone's storage has room
		ShadowStatFs.registerStats(new DownloadQueue(main).getStoragePath(), 100000, 50000, 50000);
	}

	@After
	public void stopNas() {
		controller.pause().stop().destroy();
		discovery.stop();
		nas.stop();
		AppSession.clearSession(AppSession.getInstance());
	}

	@Test
	public void downloadTasks() throws Exception {
		openDrawerRow(R.string.drawer_download_tasks);
		assertTrue(main.currentFragment instanceof DownloadTaskFragment);

		// the NAS is away: the download fails and its row says so
		nas.stop();
		DownloadQueue queue = new DownloadQueue(main);
		download(queue, "/docs/report.txt", "report.txt");
		waitFor(() -> rows().contains(main.getString(R.string.status_failed)));
		assertEquals(Arrays.asList("report.txt", main.getString(R.string.status_failed)), rows());

		// the NAS answers again: retry downloads it and the row goes
		nas.start(port);
		shadowOf(main).clickMenuItem(R.id.action_retry);
		File saved = new File(queue.getStoragePath() + "/FileBrowser/report.txt");
		waitFor(() -> saved.exists() && rows().isEmpty());
		assertEquals("quarterly report", new String(Files.readAllBytes(saved.toPath())));

		// a file that the NAS lacks fails; after the retry timer the queue goes on and ends with the
		// failure notified
		download(queue, "/docs/gone.txt", "gone.txt", "/docs/notes.txt", "notes.txt");
		waitFor(() -> rows().contains(main.getString(R.string.status_failed)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		waitFor(() -> new File(queue.getStoragePath() + "/FileBrowser/notes.txt").exists() && rows().size() == 2);
		waitFor(() -> shadowOf(manager()).getNotification(1234) != null
				&& main.getString(R.string.download_failed_text).equals(shadowOf(shadowOf(manager()).getNotification(1234)).getContentTitle()));
		Notification failed = shadowOf(manager()).getNotification(1234);
		assertEquals(main.getString(R.string.download_failed_text), shadowOf(failed).getContentTitle());

		// the failed task is deleted through the action mode
		shadowOf(main).clickMenuItem(R.id.action_delete);
		DownloadTaskFragment fragment = DownloadTaskFragment.getInstance();
		list(R.id.download_list).getChildAt(0).performClick();
		fragment.actionCallback.onActionItemClicked(fragment.actionMode, new RoboMenuItem(R.id.action_delete));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(rows().isEmpty());

		// the failure notification opens this screen
		openTaskFromNotification(failed, DownloadTaskFragment.class);
	}

	@Test
	public void uploadTasks() throws Exception {
		Files.createDirectories(root.resolve("Public/up"));
		openDrawerRow(R.string.drawer_upload_tasks);
		assertTrue(main.currentFragment instanceof UploadTaskFragment2);
		UploadManager uploads = new UploadManager(main);

		// the NAS is away: the upload fails and its row says so
		nas.stop();
		upload(uploads, "a.txt");
		waitFor(() -> rows(R.id.upload_list).size() == 2 && rows(R.id.upload_list).get(1).startsWith(main.getString(R.string.status_failed)));

		// the NAS answers again: retry uploads it (MD5-checked on this firmware build)
		nas.start(port);
		shadowOf(main).clickMenuItem(R.id.action_retry);
		waitFor(() -> Files.exists(root.resolve("Public/up/a.txt")) && !rows(R.id.upload_list).get(1).startsWith(main.getString(R.string.status_failed))
				&& shadowOf(manager()).getNotification(5678) != null
				&& shadowOf(shadowOf(manager()).getNotification(5678)).getContentTitle().equals(main.getString(R.string.upload_succeeded_text)));
		assertEquals("content of a.txt", new String(Files.readAllBytes(root.resolve("Public/up/a.txt"))));
		Notification done = shadowOf(manager()).getNotification(5678);

		// finished tasks are cleared
		shadowOf(main).clickMenuItem(R.id.action_clear);
		idle(100);
		assertTrue(rows(R.id.upload_list).isEmpty());

		// a failed task is deleted through the action mode
		nas.stop();
		upload(uploads, "b.txt");
		waitFor(() -> rows(R.id.upload_list).size() == 2 && rows(R.id.upload_list).get(1).startsWith(main.getString(R.string.status_failed)));
		shadowOf(main).clickMenuItem(R.id.action_delete);
		UploadTaskFragment2 fragment = UploadTaskFragment2.getInstance();
		list(R.id.upload_list).getChildAt(0).performClick();
		fragment.actionCallback.onActionItemClicked(fragment.actionMode, new RoboMenuItem(R.id.action_delete));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(rows(R.id.upload_list).isEmpty());

		openTaskFromNotification(done, UploadTaskFragment2.class);
	}

	@Test
	public void instantUpload() throws Exception {
		Files.createDirectories(root.resolve("Public/Backup"));
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setIsExternalStorageEmulated(true);
		openDrawerRow(R.string.drawer_instant_upload_tasks);
		assertTrue(main.currentFragment instanceof UploadTaskFragment);
		// leaving the screen and opening it again leaves no second uploader listening
		Intent change = new Intent("com.welvozo.nas.settings.change");
		int listening = shadowOf(main.getApplication()).getReceiversForIntent(change).size();
		openDrawerRow(R.string.drawer_download_tasks);
		openDrawerRow(R.string.drawer_instant_upload_tasks);
		assertEquals(listening, shadowOf(main.getApplication()).getReceiversForIntent(change).size());

		// instant upload on, from the phone's Camera folder to Public/Backup, Wi-Fi only; saved
		// as the settings screen saves it, then announced
		ContentValues settings = new ContentValues();
		settings.put("mac_one", AppSession.getInstance().getMacAddress());
		settings.put("mac_two", AppSession.getInstance().getMacAddress());
		settings.put("switch", "1");
		settings.put("wifi_switch", "1");
		settings.put("upload_device_file", "1");
		settings.put("to_share", "Public");
		settings.put("to_path", "/Backup");
		settings.put("from_folder", "Camera");
		settings.put("last_upload_item", "0");
		new SettingsDbHelper(main).getWritableDatabase().insert("Settings", null, settings);
		main.sendBroadcast(new Intent("com.welvozo.nas.settings.change"));
		idle(100);

		// a new photo while on the mobile network waits in the queue
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(connectivity).setActiveNetworkInfo(mobile);
		addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1, "IMG_0001.jpg");
		// (the blocked row shows when the list loads again)
		controller.pause().resume();
		waitFor(() -> rows(R.id.upload_list).equals(Arrays.asList("IMG_0001.jpg", main.getString(R.string.status_queue))));

		// on Wi-Fi it goes up
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> Files.exists(root.resolve("Public/Backup/Camera/IMG_0001.jpg")));

		// a new video goes up too, and both are listed as done
		addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2, "VID_0002.mp4");
		waitFor(() -> Files.exists(root.resolve("Public/Backup/Camera/VID_0002.mp4")) && !rows(R.id.upload_list).contains(main.getString(R.string.status_queue))
				&& rows(R.id.upload_list).size() == 4);
		assertEquals("bytes of VID_0002.mp4", new String(Files.readAllBytes(root.resolve("Public/Backup/Camera/VID_0002.mp4"))));
		assertTrue(rows(R.id.upload_list).containsAll(Arrays.asList("IMG_0001.jpg", "VID_0002.mp4")));

		waitFor(() -> shadowOf(manager()).getNotification(1357) != null);
		openTaskFromNotification(shadowOf(manager()).getNotification(1357), UploadTaskFragment.class);
	}

	@Test
	public void settings() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setIsExternalStorageEmulated(true);
		addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1, "IMG_0001.jpg");
		// a memory card in the phone: its removable external storage
		File card = Environment.getExternalStorageDirectory();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageRemovable(card, true);
		ShadowStatFs.registerStats(card, 100000, 20000, 20000);
		// the phone's storage, which the app's files folder lies on
		ShadowStatFs.registerStats(main.getFilesDir(), 100000, 50000, 50000);
		// the first start with the card in: no storage position saved yet
		main.getSharedPreferences(main.getPackageName(), Context.MODE_PRIVATE).edit().remove("STORAGEPOSITION").commit();
		openDrawerRow(R.string.drawer_settings);
		InstantUploadSettingsFragment settings = (InstantUploadSettingsFragment) main.currentFragment;

		// instant upload on: the NAS's MAC keys the new settings record
		main.findViewById(R.id.instant_upload_switch).performClick();
		waitFor(() -> settings.hasSettingsRecord() && settings.instantUploadFromView.getVisibility() == View.VISIBLE);

		// source: the phone's Camera folder
		main.findViewById(R.id.from_view).performClick();
		SelectFromFolderActivity from = (SelectFromFolderActivity) openForResult();
		assertEquals(Arrays.asList("Camera"), rows(from, R.id.file_browser_list).subList(0, 1));
		// the phone's Camera folder, found by the scan, is ticked; a long press shows its content,
		// where unticking it unticks it in the list, and a tap ticks it again
		assertTrue(checked(from));
		list(from, R.id.file_browser_list).getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ShadowActivity.IntentForResult toContent = shadowOf(from).getNextStartedActivityForResult();
		FromFolderContentActivity content = Robolectric.buildActivity(FromFolderContentActivity.class, toContent.intent).setup().get();
		AbsListView grid = (AbsListView) content.findViewById(R.id.photo_grid);
		grid.layout(0, 0, 1000, 2000);
		assertEquals(1, grid.getChildCount());
		assertTrue(((MediaItem2) grid.getAdapter().getItem(0)).getPath().endsWith("DCIM/Camera/IMG_0001.jpg"));
		shadowOf(content).clickMenuItem(R.id.select_item);
		content.onBackPressed();
		openedController.pause();
		shadowOf(from).receiveResult(toContent.intent, shadowOf(content).getResultCode(), shadowOf(content).getResultIntent());
		openedController.resume();
		assertFalse(checked(from));
		tap(list(from, R.id.file_browser_list).getChildAt(0));
		assertTrue(checked(from));
		shadowOf(from).clickMenuItem(R.id.action_ok);
		returnResult(from);

		// target: a new folder Backup in the Public share of the NAS
		main.findViewById(R.id.to_view).performClick();
		SelectToFolderActivity to = (SelectToFolderActivity) openForResult();
		waitFor(() -> rows(to, R.id.file_browser_list).contains("Public"));
		clickRow(to, R.id.file_browser_list, "Public");
		waitFor(() -> to.browseState.share.equals("Public"));
		shadowOf(to).clickMenuItem(R.id.action_create_folder);
		AlertDialog create = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) create.findViewById(R.id.editText1)).setText("Backup");
		create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the new folder is the choice
		waitFor(() -> Files.isDirectory(root.resolve("Public/Backup")) && to.isFinishing());
		returnResult(to);

		// Wi-Fi only and the photos already on the phone, then save: the settings are stored,
		// announced, and the main screen applies them
		main.findViewById(R.id.wifi_checkbox).performClick();
		main.findViewById(R.id.upload_photo_checkbox).performClick();
		main.findViewById(R.id.instant_upload_save).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> main.instantUploadEnabled);
		assertEquals("Public", main.uploadShare);
		assertEquals("Camera,", main.instantUploadFolders);
		assertEquals("/Backup", main.uploadPath);
		// the photo already in Camera goes up
		waitFor(() -> Files.exists(root.resolve("Public/Backup/Camera/IMG_0001.jpg")));

		// downloads go to this app's folder of the phone's storage
		assertTrue(((TextView) main.findViewById(R.id.dest_path)).getText().toString().endsWith("/Android/data/" + main.getPackageName()));
		// with the card in, the phone's storage is the app's files folder
		assertTrue(((TextView) main.findViewById(R.id.dest_path)).getText().toString().startsWith(main.getFilesDir().getPath() + "/"));
		// or, chosen, to the memory card: stored where the downloads read it
		main.findViewById(R.id.sdcard_list).performClick();
		assertEquals(card.getPath() + "/Android/data/" + main.getPackageName(), ((TextView) main.findViewById(R.id.dest_path)).getText().toString());
		assertEquals(card.getPath(), new DownloadQueue(main).getStoragePath());

		// slideshow timing and transition
		main.findViewById(R.id.timing_view).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
		main.findViewById(R.id.transform_view).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		SharedPreferences prefs = main.getSharedPreferences(main.getPackageName(), Context.MODE_PRIVATE);
		assertEquals(7, prefs.getInt("SLIDESHOWTIMING", 0));
		assertEquals(1, prefs.getInt("SLIDESHOWTRANSFORMTYPE", 0));
		assertEquals("7 sec", ((TextView) main.findViewById(R.id.timing)).getText().toString());
	}

	@Test
	public void about() throws Exception {
		openDrawerRow(R.string.drawer_about);
		String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
		ArrayList<String> about = rows(main, R.id.about_list);
		assertEquals(main.getString(R.string.version), about.get(0));
		assertEquals("1.0", version);
		assertTrue(about.get(1).startsWith(version + "\n"));
		assertEquals(main.getString(R.string.open_source_licenses), about.get(2));

		// the licence list, and a licence row opens its licence
		clickRow(main, R.id.about_list, main.getString(R.string.open_source_licenses));
		assertEquals(20, rows(main, R.id.about_list).size());
		clickRow(main, R.id.about_list, "UniversalImageLoader");
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.apache.org/licenses/LICENSE-2.0", link.getDataString());
		clickRow(main, R.id.about_list, "google-play-service_lib");
		assertEquals("http://creativecommons.org/licenses/by/2.5/", shadowOf(main).getNextStartedActivity().getDataString());

		// Back returns to the about page
		main.onBackPressed();
		assertEquals(about, rows(main, R.id.about_list));
	}

	static void tap(View row) {
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	// Whether the first folder of the picker is ticked.
	static boolean checked(Activity picker) {
		return ((CheckBox) list(picker, R.id.file_browser_list).getChildAt(0).findViewById(R.id.checkBox1)).isChecked();
	}

	ShadowActivity.IntentForResult opened;
	ActivityController<? extends Activity> openedController;

	// The screen that the main screen's fragment started for a result.
	Activity openForResult() throws Exception {
		opened = shadowOf(main).getNextStartedActivityForResult();
		openedController = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(opened.intent.getComponent().getClassName()), opened.intent).setup();
		Activity activity = openedController.get();
		idle(300);
		return activity;
	}

	void returnResult(Activity activity) throws Exception {
		shadowOf(main).receiveResult(opened.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		idle(100);
	}

	void clickRow(Activity activity, int listId, String text) throws Exception {
		ListView list = list(activity, listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ArrayList<String> texts = new ArrayList<>();
			View row = list.getAdapter().getView(i, null, list);
			collect(row, texts);
			if (texts.contains(text))
				row.performClick();
		}
		idle(100);
	}

	// A new file in the phone's Camera folder, with its media-store row; the media store tells its
	// observers.
	private void addMedia(Uri uri, long id, String name) throws Exception {
		File file = new File(main.getFilesDir(), "DCIM/Camera/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), ("bytes of " + name).getBytes());
		MediaStoreProvider.rows.add(new Object[] {uri.getPath(), file.getPath(), "Camera", file.length(), file.lastModified() / 1000, id});
		main.getContentResolver().notifyChange(uri, null);
	}

	/** The phone's media store: rows of (uri path, _data, bucket_display_name, _size, date_modified, _id). */
	public static class MediaStoreProvider extends ContentProvider {
		static final List<Object[]> rows = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			List<String> columns = Arrays.asList("_data", "bucket_display_name", "_size", "date_modified", "_id");
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] row : rows) {
				if (!row[0].equals(uri.getPath()))
					continue;
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					values[i] = columns.contains(projection[i]) ? row[1 + columns.indexOf(projection[i])] : null;
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			rows.clear();
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	// Uploads a new phone file into Public/up, as the upload screen hands it on.
	private void upload(UploadManager uploads, String name) throws Exception {
		File file = new File(main.getFilesDir(), name);
		Files.write(file.toPath(), ("content of " + name).getBytes());
		ArrayList<MediaItem2> items = new ArrayList<>();
		items.add(new MediaItem2(false, name, String.valueOf(file.length()), "file", file.getPath(), "txt", "", "txt", true));
		uploads.enqueueFiles(items, "Public", "up");
		uploads.startNextUpload();
	}

	// Queues files of the Public share: path, name, path, name, ...
	private void download(DownloadQueue queue, String... pathsAndNames) throws Exception {
		ArrayList items = new ArrayList();
		ArrayList names = new ArrayList();
		ArrayList types = new ArrayList();
		for (int i = 0; i < pathsAndNames.length; i += 2) {
			items.add(new FileItem2("file", "Public", pathsAndNames[i + 1], pathsAndNames[i], "", "txt", "", true));
			names.add(pathsAndNames[i + 1]);
			types.add("txt");
		}
		queue.startQueueing(MediaType2.FILE, items, names, types);
	}

	NotificationManager manager() {
		return (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	// The notification's intent comes back to the main screen, which shows the given task screen.
	void openTaskFromNotification(Notification notification, Class screen) throws Exception {
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		openDrawerRow(R.string.drawer_downloaded);
		controller.newIntent(intent);
		idle(100);
		assertTrue(screen.isInstance(main.currentFragment));
	}

	void openDrawerRow(int text) throws Exception {
		ListView drawer = (ListView) main.drawerView;
		for (int i = 0; i < main.drawerItems.size(); i++)
			if (((LabelCount) main.drawerItems.get(i)).text.equals(main.getString(text)))
				drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
		idle(300);
	}

	ListView list(int id) {
		return list(main, id);
	}

	static ListView list(Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		list.measure(0, 0);
		list.layout(0, 0, 1000, 2000);
		return list;
	}

	// The title and status texts of the rows of the shown task list.
	ArrayList<String> rows() {
		return rows(R.id.download_list);
	}

	ArrayList<String> rows(int listId) {
		return rows(main, listId);
	}

	static ArrayList<String> rows(Activity activity, int listId) {
		ArrayList<String> texts = new ArrayList<>();
		ListView list = list(activity, listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			collect(list.getAdapter().getView(i, null, list), texts);
		return texts;
	}

	static void collect(View view, ArrayList<String> out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void waitFor(Check check) throws Exception {
		for (int i = 0; i < 300 && !check.ok(); i++)
			idle(50);
		assertTrue(check.ok());
	}

	// From the main screen at the start: the device list it opens, its login dialog as admin on the
	// NAS stand-in at this port, and the result handed back to the main screen.
	static void logIn(MainActivity main, int port) throws Exception {
		ShadowActivity.IntentForResult toFind = shadowOf(main).getNextStartedActivityForResult();
		FindNASActivity find = Robolectric.buildActivity(FindNASActivity.class, toFind.intent).setup().get();
		idle(300);
		shadowOf(find).clickMenuItem(R.id.addnas);
		idle(0);
		Dialog login = ((DialogFragment) find.getFragmentManager().findFragmentByTag("login")).getDialog();
		((EditText) login.findViewById(R.id.address)).setText("http://127.0.0.1:" + port);
		((EditText) login.findViewById(R.id.username)).setText("admin");
		((EditText) login.findViewById(R.id.password)).setText("secret");
		login.findViewById(R.id.login_btn).performClick();
		for (int i = 0; i < 200 && !find.isFinishing(); i++)
			idle(50);
		shadowOf(main).receiveResult(toFind.intent, shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
		idle(1000);
	}

	static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void bindServiceOf(Class<? extends Service> type, Service service) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(RuntimeEnvironment.getApplication(), type), service.onBind(intent));
	}
}
