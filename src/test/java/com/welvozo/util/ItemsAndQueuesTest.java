/*
 * Each test runs against a NasServer on loopback that shares a temp folder holding one song and
 * two photos, and logs in one user so a current device and token exist. The parsing test feeds
 * answers from MusicApi, PhotoApi and FileBrowserRequests into JsonParser and checks the items'
 * URLs, names, sizes and order. The queue tests write rows straight into the TaskQueueDbHelper
 * tables and drive DownloadQueue, UploadManager and FileTransferTask against them. State is shared
 * through singletons (AppSession, the PhotoApi cache, DataCache), so teardown stops the server and
 * clears the session and the photo cache.
 */
package com.welvozo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Parcel;
import android.widget.ArrayAdapter;

import com.welvozo.nas.GlobalStateApplication;
import com.welvozo.net.AuthClient;
import com.welvozo.net.FileBrowserRequests;
import com.welvozo.net.MusicApi;
import com.welvozo.net.PhotoApi;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nasstub.NasServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The rules the media tabs, file browsers and transfer queues rest on: the items built from the
 * NAS stand-in's JSON (music, photos by date, folder listings), their order, loading more rows,
 * the photo list handed to the viewer, and the download and upload queue states in SQLite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStateApplication.class)
public class ItemsAndQueuesTest {
	/**
	 * Serves the temp folder under the model name NAS-C2; it is started in setup and stopped after
	 * each test.
	 */
	private NasServer nas;
	/**
	 * Temp folder the server shares; its two top folders, Music and Photos, are what the share
	 * listing returns.
	 */
	private Path root;
	/**
	 * Logged-in device from AuthClient.login; its base URL and token are what the item URLs are
	 * checked against.
	 */
	private NasDevice device;

	@Before
	public void startNas() throws Exception {
		// One 64-byte song and two photos of 32 and 16 bytes; the 32 comes back later as a file
		// size.
		root = Files.createTempDirectory("nas");
		Files.createDirectories(root.resolve("Music/Band"));
		Files.write(root.resolve("Music/Band/song.mp3"), new byte[64]);
		Files.createDirectories(root.resolve("Photos/trip"));
		Files.write(root.resolve("Photos/trip/a.jpg"), new byte[32]);
		Files.write(root.resolve("Photos/trip/B.png"), new byte[16]);
		nas = new NasServer(root, "NAS-C2", 51000);
		nas.addUser("anna", "secret");
		// The port comes from nas.start(0). The device is made the current session because the API
		// calls below take no address or token of their own.
		device = new AuthClient("127.0.0.1:" + nas.start(0), false).login("anna", "secret", true);
		AppSession.setCurrent(device);
	}

	@After
	public void stopNas() {
		nas.stop();
		// The PhotoApi cache is static, so it is emptied to keep a later test from seeing photos
		// from this server.
		PhotoApi.clearCache();
		AppSession.clearSession(AppSession.getInstance());
	}

	@Test
	public void nasListsBecomeItems() {
		// Every media URL must end with this query and carry the token only once.
		String suffix = "?authtok=" + device.getToken();
		// Asks for rows from offset 0, up to 50; the single song file yields one item.
		List songs = JsonParser.parseMusicAlbums(MusicApi.getAllSongs(0, 50), ContentMode.ITEM_ONLY);
		assertEquals(1, songs.size());
		MusicItem song = (MusicItem) songs.get(0);
		assertEquals("song", song.getTitle());
		// Song URLs sit under the device's base URL on the DMS path.
		assertTrue(song.getUrl().startsWith(device.getBaseUrl() + "/DMS,"));
		assertTrue(song.getUrl().endsWith(suffix));
		assertEquals("mp3", song.getExtension());
		assertFalse(song.isRemote());
		// The player service gets songs through AIDL.
		Parcel parcel = Parcel.obtain();
		// selected is set before writing, so the round trip also shows that the flag travels in
		// the parcel.
		song.selected = true;
		song.writeToParcel(parcel, 0);
		// Rewinds to the start before reading; otherwise createFromParcel would start reading
		// where writing stopped.
		parcel.setDataPosition(0);
		MusicItem copy = (MusicItem) MusicItem.CREATOR.createFromParcel(parcel);
		assertEquals(song.getUrl(), copy.getUrl());
		assertEquals(song.getArtist(), copy.getArtist());
		assertTrue(copy.selected);

		// The by-date page is rebuilt from PhotoItem text, so it parses back to the same photos.
		List photos = JsonParser.parsePhotos(PhotoApi.getPhotoPage(0, 50));
		assertEquals(2, photos.size());
		for (Object o : photos) {
			PhotoItem photo = (PhotoItem) o;
			assertFalse(photo.isFolder());
			// indexOf equal to lastIndexOf means authtok occurs once, so the token was not
			// appended twice.
			assertTrue(photo.getUrl().endsWith(suffix) && photo.getUrl().indexOf("authtok") == photo.getUrl().lastIndexOf("authtok"));
			// The month in the date text must agree with the parsed date value. For example, a
			// date text starting 2024-05 must format back to 2024-05.
			assertEquals(photo.getDate().substring(0, 7), new java.text.SimpleDateFormat("yyyy-MM").format(photo.getDateValue()));
		}

		FileBrowserRequests requests = new FileBrowserRequests();
		// An empty share and an empty path ask for the top level, which lists the shares.
		List shares = JsonParser.parseFileBrowser(requests.postFileRequest(device.getAddress(), device.getToken(),
				requests.getBrowseUrl(), "share=&path="));
		// Nothing is sorted before this, so the order here is the one the server and parser
		// return.
		assertEquals(Arrays.asList("Music", "Photos"), names(shares));
		assertTrue(((FileItem2) shares.get(0)).isFolder());
		ArrayList files = JsonParser.parseFileBrowser(requests.postFileRequest(device.getAddress(), device.getToken(),
				requests.getBrowseUrl(), "share=Photos&path=/trip"));
		// Name order within a type, ignoring case.
		Collections.sort(files);
		assertEquals(Arrays.asList("a.jpg", "B.png"), names(files));
		FileItem2 file = (FileItem2) files.get(0);
		assertTrue(file.isFile());
		assertEquals("Photos", file.getShareName());
		// The size comes back as text in bytes; a.jpg was written with 32 bytes.
		assertEquals("32", file.getSize());
	}

	@Test
	public void itemsSortAsTheListsShowThem() {
		ArrayList<FileItem2> entries = new ArrayList<FileItem2>();
		entries.add(new FileItem2("folder", "S", "zeta", "/zeta", "", "", "0", false));
		entries.add(new FileItem2("file", "S", "Beta.txt", "/Beta.txt", "", "txt", "5", false));
		entries.add(new FileItem2("folder", "S", "Alpha", "/Alpha", "", "", "0", false));
		entries.add(new FileItem2("file", "S", "alpha.txt", "/alpha.txt", "", "txt", "9", false));
		// Files sort before folders, and names compare without regard to case: alpha.txt comes
		// before Beta.txt, and Alpha comes before zeta.
		Collections.sort(entries);
		assertEquals(Arrays.asList("alpha.txt", "Beta.txt", "Alpha", "zeta"), names(entries));

		ArrayList<MediaItem2> media = new ArrayList<MediaItem2>();
		media.add(new MediaItem2(true, "camera", "3", "photo_folder", "", "", "", "", false));
		media.add(new MediaItem2(true, "Album", "1", "photo_folder", "", "", "", "", false));
		// camera was added first, so Album coming out on top shows that sorting reordered the two
		// folders.
		Collections.sort(media);
		assertEquals("Album", media.get(0).getTitle());

		// The months are given oldest first but come back newest first: 2024-05, with 7 photos and
		// id m2, is at index 0.
		List dates = JsonParser.parsePhotoTitleCounts("{\"photo\": [{\"title\": \"2023-01\", \"property_childCount\": \"2\", \"property_id\": \"m1\"},"
				+ " {\"title\": \"2024-05\", \"property_childCount\": \"7\", \"property_id\": \"m2\"}]}");
		assertEquals("2024-05", ((PhotoTitleCount) dates.get(0)).getName());
		assertEquals("7", ((PhotoTitleCount) dates.get(0)).getCount());
		assertEquals("m2", ((PhotoTitleCount) dates.get(0)).getItemId());

		// Share rights JSON in single-quoted form. getPrivilege returns the user's _privilege
		// under zyshdata0, and an empty string for a user who is not listed.
		String shares = "[{'zyshdata0':[{'_name':'ann','_privilege':'deny'},{'_name':'bob','_privilege':'full'}]}]";
		assertEquals("deny", JsonParser.getPrivilege(shares, "ann"));
		assertEquals("", JsonParser.getPrivilege(shares, "carl"));
	}

	@Test
	public void loadMoreAsksOncePerPage() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		LoadMoreList list = new LoadMoreList(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[10]));
		final int[] asked = {0};
		list.setOnLoadMoreListener(new RefreshCallback() {
			@Override
			public void execute() {
				asked[0]++;
			}
		});
		// Rows 0 to 4 of 10 are visible (0 + 5 = 5 < 10), so the end is not reached and nothing is
		// asked.
		list.onScroll(list, 0, 5, 10);
		assertEquals(0, asked[0]);
		// Rows 5 to 9 reach the end (5 + 5 = 10), which asks once; the repeated scroll is ignored
		// while that load is still open.
		list.onScroll(list, 5, 5, 10);
		list.onScroll(list, 5, 5, 10);
		assertEquals(1, asked[0]);
		// Completing the load re-arms the list, so the next scroll to the end asks again.
		list.onLoadMoreComplete();
		list.onScroll(list, 5, 5, 10);
		assertEquals(2, asked[0]);

		// The viewer's photo list is a copy, dropped when music starts.
		ArrayList photos = new ArrayList(Arrays.asList("p1", "p2"));
		DataCache.getInstance().setItems(photos);
		DataCache.getInstance().setPosition(1);
		// Clearing the caller's list after setItems checks that the cache kept its own two entries
		// and position 1.
		photos.clear();
		assertEquals(2, DataCache.getInstance().getPhotoItems().size());
		assertEquals(1, DataCache.getInstance().getCurrentIndex());
		// clear drops the list entirely, so getPhotos returns null rather than an empty list.
		DataCache.getInstance().clear();
		assertNull(DataCache.getInstance().getPhotos());
	}

	@Test
	public void downloadQueueStates() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		// The storage choice is read from the app's preferences under STORAGEPOSITION, so it is
		// set to internal before the queue is built.
		activity.getApplication().getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
				.putString("STORAGEPOSITION", "internal").commit();
		DownloadQueue queue = new DownloadQueue(activity);
		// A second handle on the queue database, used to insert and count rows directly.
		SQLiteDatabase db = new TaskQueueDbHelper(activity).getWritableDatabase();
		long first = insertDownload(db, "a");
		long second = insertDownload(db, "b");
		// Both inserted rows start as PENDING.
		assertEquals(2, queue.countPending());

		// A row marked DOWNLOADING counts as active; after one FAILED row and one SUCCESS row,
		// nothing is active.
		queue.updateStatus(DownloadState.DOWNLOADING.name(), first);
		assertTrue(queue.hasActiveDownload());
		queue.updateStatus(DownloadState.FAILED.name(), first);
		queue.updateStatus(DownloadState.SUCCESS.name(), second);
		assertFalse(queue.hasActiveDownload());
		// Only the SUCCESS row is removed, and the FAILED row stays, which leaves one row.
		queue.clearCompleted();
		assertEquals(1, count(db, "Queue"));
		// Failed rows go back to pending; the busy queue starts nothing now.
		DownloadQueue.queueBusy = true;
		queue.retryFailed();
		assertEquals(1, queue.countPending());
		// Cancelling the retried row deletes it from the table rather than marking it.
		queue.cancelDownload(first);
		assertEquals(0, count(db, "Queue"));
		// The static flag is reset so it does not carry into other tests.
		DownloadQueue.queueBusy = false;

		// with a memory card the phone's storage stays the target, at the app's files folder
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
		// A new queue is built so it reads the changed storage state; the internal setting still
		// yields the app's files folder.
		assertEquals(activity.getFilesDir().getPath(), new DownloadQueue(activity).getStoragePath());
	}

	@Test
	public void folderUploadQueuesItsContents() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the active network cleared, the test runs the transfer task itself below.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// The picked folder holds one 3-byte file and one empty subfolder.
		File folder = Files.createTempDirectory("pics").toFile();
		new File(folder, "sub").mkdir();
		Files.write(new File(folder, "x.jpg").toPath(), new byte[3]);
		UploadManager manager = new UploadManager(activity);
		ArrayList<MediaItem2> picked = new ArrayList<MediaItem2>();
		picked.add(new MediaItem2(true, "pics", "", "folder", folder.getPath(), "", "", "", false));
		// Queues the folder as a single row aimed at share Photos, path /up.
		manager.enqueueFiles(picked, "Photos", "/up");

		SQLiteDatabase db = new TaskQueueDbHelper(activity).getWritableDatabase();
		// Reads back that single row with the columns handed to FileTransferTask.
		Cursor row = db.query("UploadQueue", new String[] {"_id", "file_path", "target_folder", "share_folder", "title",
				"target_ip", "target_token", "type", "file_size", "fw_revision", "target_model"}, null, null, null, null, null);
		FileTransferTask task = new FileTransferTask(manager, row, "folder");
		// Called directly rather than through execute, so the work runs on this thread and its
		// rows can be checked at once.
		task.doInBackground();
		task.onPostExecute(null);

		// Ordered by _id so the folder's own row comes first, before the rows it spawned.
		Cursor rows = db.query("UploadQueue", new String[] {"title", "type", "status", "target_folder", "file_size"},
				null, null, null, null, "_id");
		// The folder row plus one row for each child: sub and x.jpg.
		assertEquals(3, rows.getCount());
		rows.moveToFirst();
		// The folder row is done once its contents are queued. The children wait as PENDING under
		// /up/pics, which is the target path joined with the folder name.
		assertEquals(UploadStatus.SUCCESS.name(), rows.getString(2));
		List<String> children = new ArrayList<String>();
		while (rows.moveToNext()) {
			assertEquals(UploadStatus.PENDING.name(), rows.getString(2));
			assertEquals("/up/pics", rows.getString(3));
			// The size is added only for files, so x.jpg reads x.jpg:file:3 and the subfolder
			// reads sub:folder.
			children.add(rows.getString(0) + ":" + rows.getString(1) + (rows.getString(1).equals("file") ? ":" + rows.getString(4) : ""));
		}
		// The children's row order is not asserted, so they are sorted before comparing.
		Collections.sort(children);
		assertEquals(Arrays.asList("sub:folder", "x.jpg:file:3"), children);
		rows.close();
		row.close();
	}

	/**
	 * Casts each element to FileItem2, so it only takes lists of FileItem2.
	 */
	private static List<String> names(List items) {
		List<String> names = new ArrayList<String>();
		for (Object o : items)
			names.add(((FileItem2) o).getName());
		return names;
	}

	/**
	 * Inserts a PENDING file row into the download table and returns its row id, which
	 * SQLiteDatabase.insert gives as -1 on failure.
	 */
	private static long insertDownload(SQLiteDatabase db, String title) {
		ContentValues values = new ContentValues();
		values.put("type", MediaType2.FILE.name());
		values.put("file_url", "/" + title);
		values.put("title", title);
		values.put("path", "TBD");
		values.put("status", DownloadState.PENDING.name());
		values.put("extension", "txt");
		values.put("target_model", "NAS-C2");
		values.put("target_ip", "http://127.0.0.1");
		values.put("target_token", "t");
		values.put("target_mac", "m");
		return db.insert("Queue", null, values);
	}

	/**
	 * Counts every row in the table and closes the cursor before returning.
	 */
	private static int count(SQLiteDatabase db, String table) {
		Cursor cursor = db.query(table, null, null, null, null, null, null);
		int n = cursor.getCount();
		cursor.close();
		return n;
	}
}
