package com.welvozo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.MatrixCursor;

import com.welvozo.nas.GlobalStateApplication;
import com.welvozo.net.AuthClient;
import com.welvozo.net.FileApi;
import com.welvozo.net.FileBrowserRequests;
import com.welvozo.net.LogoutClient;
import com.welvozo.net.MusicApi;
import com.welvozo.net.PhotoApi;
import com.welvozo.net.VideoApi;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;

import nasstub.NasServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The app's own request classes and transfer tasks against the NAS stand-in on loopback: file
 * browser requests with their effects on the folder tree, share permissions, the media lists,
 * uploads (with and without MD5) and downloads, and logout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStateApplication.class)
public class NasStandInTest {
	private Path root;
	private NasServer nas;
	private String base;
	private String token;

	@Before
	public void startNas() throws Exception {
		root = Files.createTempDirectory("nas");
		Files.createDirectories(root.resolve("Public/docs"));
		Files.write(root.resolve("Public/docs/a.txt"), "hello".getBytes("UTF-8"));
		Files.createDirectories(root.resolve("Media/Trip"));
		for (String name : new String[] { "song.mp3", "clip.mp4", "beach.jpg" }) {
			Path f = Files.write(root.resolve("Media/Trip/" + name), new byte[64]);
			Files.setLastModifiedTime(f, FileTime.fromMillis(1625400000000L)); // 2021-07-04
		}
		nas = new NasServer(root, "NAS-C2", 51000);
		nas.addUser("anna", "secret");
		nas.addUser("ben", "pw");
		nas.setAccess("ben", "Public", "ro");
		String host = "127.0.0.1:" + nas.start(0);
		assertEquals("", new AuthClient(host, false).login("anna", "wrong", false).getToken());
		NasDevice device = new AuthClient(host, false).login("anna", "secret", false);
		base = device.getAddress();
		token = device.getToken();
		AppSession.setCurrent(device);
	}

	@After
	public void stopNas() {
		nas.stop();
		AppSession.clearSession(AppSession.getInstance());
	}

	private static String errmsg(String reply, int i) throws Exception {
		return new JSONObject(reply).getString("errmsg" + i);
	}

	@Test
	public void fileBrowserRequestsChangeTheTree() throws Exception {
		FileBrowserRequests requests = new FileBrowserRequests();
		String create = UrlUtils.joinQuery("path=/docs/new", "share=Public");
		assertEquals("OK", errmsg(requests.postFileRequest(base, token, requests.getCreateFolderUrl(), create), 0));
		assertEquals("A folder with that name already exists!",
				errmsg(requests.postFileRequest(base, token, requests.getCreateFolderUrl(), create), 0));
		String again = UrlUtils.joinQuery("action=create", "path=/docs/new", "share=Public", "username=anna", "whoami=anna");
		assertEquals("1", GlobalStateApplication.getErrorCode(errmsg(requests.postFileRequest(base, token, requests.getNonJobQueueUrl(), again), 0)));
		String rename = UrlUtils.joinQuery("new_path=/docs/b.txt", "old_path=/docs/a.txt", "share=Public", "target_type=file");
		assertEquals("OK", errmsg(requests.postFileRequest(base, token, requests.getRenameUrl(), rename), 0));

		ArrayList<?> listed = JsonParser.parseFileBrowser(requests.postFileRequest(base, token, requests.getBrowseUrl(),
				UrlUtils.joinQuery("share=Public", "path=/docs", "view=grid")));
		assertEquals(2, listed.size());
		assertEquals("/docs/new", ((FileItem2) listed.get(0)).getPath());
		assertEquals("/docs/b.txt", ((FileItem2) listed.get(1)).getPath());

		String copy = UrlUtils.joinQueryPrepended(new String[] { "src_files=/docs/b.txt" }, "action=cp", "dst_path=/docs/new",
				"dst_sharename=Public", "src_sharename=Public", "userName=anna", "whoami=anna");
		assertEquals("OK", errmsg(requests.postFileRequest(base, token, requests.getMoveCopyUrl(), copy), 0));
		String status = "";
		for (int i = 0; i < 100 && !status.equals("ready"); i++) {
			status = new JSONObject(requests.postFileRequest(base, token, requests.getMvcpStatusUrl(), "whoami=anna")).getString("status");
		}
		assertEquals("hello", new String(Files.readAllBytes(root.resolve("Public/docs/new/b.txt")), "UTF-8"));

		String delete = UrlUtils.joinQueryPrepended(new String[] { "files=/docs/b.txt", "folders=/docs/new" }, "sharename=Public");
		String deleted = requests.postFileRequest(base, token, requests.getDeleteUrl(), delete);
		assertEquals("OK", errmsg(deleted, 0));
		assertEquals("OK", errmsg(deleted, 1));
		assertFalse(Files.exists(root.resolve("Public/docs/new")));
		// an unknown token is a timed-out session (302), which gives an empty reply
		assertEquals("", requests.postFileRequest(base, "expired", requests.getBrowseUrl(), "share=Public&path="));
	}

	@Test
	public void sharePermissionsFollowTheUserList() {
		FileApi api = new FileApi();
		String privileges = api.post(base, token, api.getZyshPath(),
				UrlUtils.joinQuery("c0=configure terminal ip smb show share permission user \"Public\""));
		assertEquals("full", JsonParser.getPrivilege(privileges, "anna"));
		assertEquals("read-only", JsonParser.getPrivilege(privileges, "ben"));
		assertTrue(JsonParser.canAccess(api.post(base, token, api.getUserPermissionPath(),
				UrlUtils.joinQuery("uname=anna", "sname=Public", "permission=rw", "whoami=anna"))));
		assertFalse(JsonParser.canAccess(api.post(base, token, api.getUserPermissionPath(),
				UrlUtils.joinQuery("uname=ben", "sname=Public", "permission=rw", "whoami=anna"))));
	}

	@Test
	public void mediaListsComeFromTheShares() {
		List<?> songs = JsonParser.parseMusicAlbums(MusicApi.getAllSongs(0, 50), ContentMode.ITEM_ONLY);
		assertEquals(1, songs.size());
		assertEquals("song", ((MusicItem) songs.get(0)).getTitle());
		assertEquals(1, JsonParser.parseMusicAlbums(MusicApi.getParentFolders(0, 50), ContentMode.CONTAINER_ONLY).size());
		assertEquals(0, JsonParser.parseMusicAlbums(MusicApi.searchTracks(0, 50, "nothing"), ContentMode.ITEM_ONLY).size());

		List<?> videos = JsonParser.parseVideos(new VideoApi().listAllVideos("limit=50", "start=0"));
		assertEquals(1, videos.size());
		assertEquals(base + "/DMS,/Media/Trip/clip.mp4?authtok=" + token, ((MediaItem3) videos.get(0)).getUrl());

		PhotoApi.clearCache();
		List<?> photos = JsonParser.parsePhotos(PhotoApi.getPhotoPage(0, 50));
		assertEquals(1, photos.size());
		assertTrue(((PhotoItem) photos.get(0)).getDate().startsWith("2021-07"));
		assertEquals(1, JsonParser.parsePhotos(PhotoApi.searchPhotos(0, 50, "beach")).size());
	}

	@Test
	public void uploadAndDownloadTasks() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		byte[] data = new byte[200000];
		new java.util.Random(1).nextBytes(data);
		Path local = Files.write(Files.createTempDirectory("phone").resolve("up.bin"), data);
		UploadManager manager = new UploadManager(activity);
		String[] row = { "1", local.toString(), "/docs", "Public", "up.bin", base, token };
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "path", "folder", "share", "title", "ip", "token" });
		cursor.addRow(row);
		// the upload paths as UploadManager picks them by firmware build
		manager.requestUrl = new FileApi().getDesktopUploadPath();
		assertEquals(UploadStatus.SUCCESS.name(), new UploadWithChecksumTask(manager, cursor).uploadFile(null));
		assertArrayEquals(data, Files.readAllBytes(root.resolve("Public/docs/up.bin")));
		row[2] = "/";
		cursor = new MatrixCursor(new String[] { "_id", "path", "folder", "share", "title", "ip", "token" });
		cursor.addRow(row);
		manager.requestUrl = new FileApi().getAdvUploadPath();
		assertEquals(UploadStatus.SUCCESS.name(), new UploadTask2(manager, cursor).uploadFile(null));
		assertArrayEquals(data, Files.readAllBytes(root.resolve("Public/up.bin")));

		DownloadQueue queue = new DownloadQueue(activity);
		queue.remoteIp = base;
		queue.authToken = token;
		DownloadQueue.currentModel = "NAS-C2";
		ShadowStatFs.registerStats(queue.getStoragePath(), 1000, 1000, 1000);
		FileDownloadTask download = new FileDownloadTask(queue);
		Path phone = Files.createDirectories(Files.createTempDirectory("phone").resolve("Public"));
		download.basePath = phone.getParent() + "/";
		String body = UrlUtils.joinQuery("shareName=Public", "path=docs/a.txt");
		assertEquals(DownloadState.SUCCESS.name(), download.downloadFile(new String[] { "a.txt", "Public", body }));
		assertEquals("hello", new String(Files.readAllBytes(phone.resolve("a.txt")), "UTF-8"));

		GlobalStateApplication.setRevision("51000");
		assertTrue(new LogoutClient(base, token).logout());
		assertFalse(new AuthClient(base, false).checkSession(token));
	}
}
