/*
 * Keeps a download queue in the SQLite "Queue" table and runs its entries one at a time. Callers
 * add media or file items as PENDING rows, after a duplicate check against the queue and a
 * separate media database. startNextDownload takes the lowest pending _id, copies that row's
 * details into static fields, rebuilds its URLs from the device address and token stored in the
 * row, and starts a StartDownloadTask on a shared thread pool. The static queueBusy flag blocks a
 * second start while one is running. Progress goes to DownloadTaskFragment.handler and to one
 * status-bar notification id. The storage location is kept in the app's shared preferences.
 */
package com.welvozo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.welvozo.nas.DownloadTaskFragment;
import com.welvozo.nas.GlobalStateApplication;
import com.welvozo.nas.MainActivity;
import com.welvozo.net.AuthClient;
import com.welvozo.net.FileBrowserRequests;
import com.zyxel.zCloud.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class DownloadQueue {
	private PathProvider pathProvider;
	/**
	 * Static handles to the running tasks; cancelDownload cancels them when the row being removed
	 * is DOWNLOADING, choosing which ones by the row's type.
	 */
	static FileDownloadTask fileTask;
	static MediaDownloadTask thumbnailTask;
	static MediaDownloadTask mediaTask;
	static ProgressMonitorTask mainTask;
	AuthClient progressCallback; 
	/**
	 * Details of the item being downloaded, copied from its queue row by startNextDownload; being
	 * static, they are shared by every instance.
	 */
	static String currentExtension;
	static String currentTimestamp;
	static String currentTitle;
	static String currentArtist;
	static String currentAlbum;
	static String currentModel;
	static String currentDuration;
	static long currentId;
	static String currentFolder;
	static String thumbnailSuffix = "_thumbnail.jpg";
	
	static String internalPathDefault = "";
	static String externalPathDefault = "";
	/**
	 * Byte counters sent by notifyProgress as {done, total}; resetProgress sets both back to zero.
	 */
	static double bytesTotal = 0;
	static double bytesDone = 0;
	FileBrowserRequests httpClient;
	ProgressDialog progressDialog;
	/**
	 * startNextDownload does nothing while this is true, and sets it to true before it starts a
	 * download task.
	 */
	static boolean queueBusy = false;
	/**
	 * Eight-thread pool shared by SearchResultTask, StartDownloadTask and the thumbnail tasks, so
	 * these AsyncTasks can run in parallel.
	 */
	static ExecutorService executor = Executors.newFixedThreadPool(8);
	private TaskQueueDbHelper queueHelper = null;
	private SQLiteDatabase database = null;
	/**
	 * Duplicate-check results, all cleared by startQueueing: queuedIds gets _id strings from
	 * isInQueue, duplicatePaths gets file paths from isInDatabase, and the two title lists are
	 * shown by showDuplicateDialog.
	 */
	ArrayList queuedTitles = new ArrayList();
	private ArrayList queuedIds = new ArrayList();
	ArrayList duplicateTitles = new ArrayList();
	private ArrayList duplicatePaths = new ArrayList();
	private CountDownTimer retryTimer;
	/**
	 * One id for both the download and the failure notification, so each replaces the other and
	 * cancelNotification removes whichever is showing.
	 */
	int notificationId	= 1234;
	/**
	 * Overwritten from the selected row's target_ip and target_token in startNextDownload, then
	 * used by the URL builders.
	 */
	String remoteIp		= "";
	String authToken	= "";
	String deviceHost	= "";
	Activity activity;
	private StorageInfo storageHelper = new StorageInfo();
	private	boolean emulatedSdcard = false;
	private	boolean sdcardUsed = false;
	private String internalPath = "";
	private String externalPath = "";
	String storagePath = "";
	static NotificationManager notificationManager;
	static NotificationCompat.Builder notificationBuilder;
	
	/**
	 * The storage path is resolved first. The database helper and the writable database are
	 * created only when an activity is given, and every queue method works through that database.
	 */
	public DownloadQueue(Activity activity) {
		this.activity = activity;
		refreshStoragePath();
		httpClient = new FileBrowserRequests();
		if (activity != null) {
			pathProvider = new PathProvider(activity);
			queueHelper = new TaskQueueDbHelper(activity);
			if (queueHelper != null)
				database = queueHelper.getWritableDatabase();
		}
	}

	/**
	 * initStorage always writes STORAGEPOSITION before this read: "internal", or the value already
	 * stored. Any value other than "internal" selects EXTERNALPATH.
	 */
	public void refreshStoragePath() {
		initStorage();
		SharedPreferences storageSettings = activity.getApplication().getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
		String storageLocation = storageSettings.getString("STORAGEPOSITION", null);
		if (storageLocation.equals("internal"))
			storagePath = storageSettings.getString("INTERNALPATH", "");
		else
			storagePath = storageSettings.getString("EXTERNALPATH", "");
	}
	
	/**
	 * Reads the paths and flags from StorageInfo and saves them. When isRemovable is true, the
	 * app's files directory replaces the internal path.
	 */
	private void initStorage() {
		storageHelper.initStorage(activity);
		internalPath = storageHelper.getPath2();
		externalPath = storageHelper.getExternalPath();
		emulatedSdcard = storageHelper.isRemovable();
		sdcardUsed = storageHelper.isMounted();
		if (emulatedSdcard)
			internalPath = activity.getFilesDir().getPath();
		if (sdcardUsed == true) {
			// A mounted card with an empty path counts as no card, so the internal settings are
			// written instead.
			if (externalPath.equals("")) {
				sdcardUsed = false;
				saveInternalStorage("internal");
			}
			else
				saveExternalStorage();
		}
		else
			saveInternalStorage("internal");
	}
	
	/**
	 * Both callers pass "internal". commit writes synchronously, so refreshStoragePath reads the
	 * new values straight after.
	 */
	private void saveInternalStorage(String position) {
		SharedPreferences storageSettings = activity.getApplication().getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = storageSettings.edit();
	    editor.putString("INTERNALPATH", internalPath);
	    editor.putBoolean("ISSDCARD", sdcardUsed);
		editor.putBoolean("ISEMULATEDSDCARD", emulatedSdcard);
		editor.putString("STORAGEPOSITION", position);
		editor.commit();
	}

	private void saveExternalStorage() {
		SharedPreferences storageSettings = activity.getApplication().getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = storageSettings.edit();
		editor.putString("INTERNALPATH", internalPath);
		editor.putString("EXTERNALPATH", externalPath);
		editor.putBoolean("ISSDCARD", sdcardUsed);
		editor.putBoolean("ISEMULATEDSDCARD", emulatedSdcard);
		// a card at the first start: the phone's storage until one is chosen
		editor.putString("STORAGEPOSITION", storageSettings.getString("STORAGEPOSITION", "internal"));
		editor.commit();
	}


	/**
	 * Returns false only when the position is "internal" and ISEMULATEDSDCARD is true (true when
	 * missing). Example: position "internal" with the flag false returns true; position "external"
	 * always returns true.
	 */
	public boolean isExternalStorageUsed() {
		SharedPreferences storageSettings = activity.getApplication().getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
		boolean	isEmulatedSdcard = storageSettings.getBoolean("ISEMULATEDSDCARD", true);
		boolean storageLocation = storageSettings.getString("STORAGEPOSITION", null).equals("internal") && isEmulatedSdcard;
		return !storageLocation;
	}

	public String getStoragePath() {
		return storagePath;
	}	
	
	/**
	 * Modal spinner shown at the start of startQueueing; with setCancelable(false), back presses
	 * don't close it.
	 */
	private void showProgressDialog() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMax(100);
		progressDialog.setMessage(activity.getString(R.string.waiting_str)+ "...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Sends message what=1 carrying a double[]{done, total}. Nothing is sent while the fragment's
	 * static handler is null.
	 */
	final void notifyProgress() {
		if (DownloadTaskFragment.handler != null) {
			double[] data = new double[2];
			data[0] = bytesDone;
			data[1] = bytesTotal;
			DownloadTaskFragment.handler.sendMessage(DownloadTaskFragment.handler.obtainMessage(1, data));
		}
	}

	/**
	 * Removes every SUCCESS row in one delete, whatever type it has.
	 */
	final void clearCompleted() {
		System.out.println("Download success!");
		database.delete("Queue", "status=?", new String[] {DownloadState.SUCCESS.name()});
	}

	/**
	 * Ascending _id makes the oldest pending row come first. Only the first column (_id) is
	 * parsed. Returns -1 when no row is PENDING, which startNextDownload treats as an empty queue.
	 */
	private long getNextPendingId() {
		String[] columns = {"_id", "file_url", "title", "artist", "status"};
		long row = -1;
		Cursor cursor = database.query(
					"Queue",					//Table name
					columns,					//Columns to return
					"status=?",					//Columns for the WHERE clause
					new String[] {DownloadState.PENDING.name()},	//Values for WHERE clause
					null, 	// don't group the rows
					null, 	// don't filter by row groups
					"_id ASC"				// sort in ascending order
				);
		cursor.moveToFirst();
		int count = cursor.getCount();
		if (count > 0) {
			row = Long.parseLong(cursor.getString(0));
			System.out.println("Download queue: " + cursor.getString(0));
		}
		else
			System.out.println("Query nothing in Download queue");
		cursor.close();
		return row;
	}
	
	final void resetProgress() {
		bytesTotal = 0;
		bytesDone = 0;
	}
	
	final void updateTimestamp() {
		Date date = new Date();
		// Locale.US keeps the digits ASCII whatever the device locale is.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		currentTimestamp = sdf.format(date.getTime());
	}

	/**
	 * Builds a notification that opens MainActivity with the extra task=download.
	 * CLEAR_TOP|SINGLE_TOP reuse a running instance, FLAG_UPDATE_CURRENT replaces the extras of an
	 * existing PendingIntent, and auto-cancel removes the notice when tapped.
	 */
	private void showFailedNotification() {
		// With explicit intent
		Bundle args = new Bundle();
		args.putString("task", "download");
		Intent notifyIntent = new Intent(activity, MainActivity.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |	Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notifyIntent.putExtras(args);
		PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (activity != null) {
			notificationBuilder = new NotificationCompat.Builder(activity)
					.setSmallIcon(R.drawable.statusbar_warning)
					.setContentTitle(activity.getString(R.string.download_failed_text))
					.setContentText(activity.getString(R.string.status_failed))
					.setContentInfo(Integer.toString(countFailed()))
					.setContentIntent(pendingIntent)
					.setAutoCancel(true);
			notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(notificationId, notificationBuilder.build());
		}
	}
	
	/**
	 * Counts rows by status without reading columns; countPending below does the same for PENDING.
	 */
	private int countFailed() {
		int count;
		Cursor cursor = database.query(
					"Queue",					//Table name
					null,						//Columns to return
					"status=?",					//Columns for the WHERE clause
					new String[] {DownloadState.FAILED.name()},	//Values for WHERE clause
					null, 	// don't group the rows
					null, 	// don't filter by row groups
					null				// don't sort
				);
		count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	final int countPending() {
		int count;
		Cursor cursor = database.query(
					"Queue",					//Table name
					null,						//Columns to return
					"status=?",					//Columns for the WHERE clause
					new String[] {DownloadState.PENDING.name()},	//Values for WHERE clause
					null, 	// don't group the rows
					null, 	// don't filter by row groups
					null				// don't sort
				);
		count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	/**
	 * Cancels and deletes each queue row that isInQueue found as a duplicate. The ids are strings,
	 * so each is parsed to long.
	 */
	final void cancelQueuedIds() {
		for (int i = 0; i < queuedIds.size(); i++) {
			String id = (String) queuedIds.get(i);
			cancelDownload(Long.parseLong(id));
		}
	}
	
	/**
	 * Cancelling the old timer first keeps one countdown at a time. It runs 30 seconds, logs every
	 * 10, and then calls checkPendingDownloads.
	 */
	final void startRetryTimer() {
		if (retryTimer != null)
			retryTimer.cancel();
		retryTimer = new RetryTimer(30000, 10000);	//interval: 10sec
		retryTimer.start();
	}
	
	/**
	 * Starts the queue only when some row is PENDING. startNextDownload still checks the network
	 * and queueBusy itself.
	 */
	final void checkPendingDownloads() {
		Cursor cursor = database.query(
					"Queue",					//Table name
					null,						//Columns to return
					"status= '" + DownloadState.PENDING.name() + "'",	//Columns for the WHERE clause
					null,	//Values for WHERE clause
					null, 	// don't group the rows
					null, 	// don't filter by row groups
					null	// don't sort
				);
		if (cursor.getCount() > 0)
			startNextDownload();
		cursor.close();
	}
	
	/**
	 * Adds one PENDING row. The switch stores the enum's name for the four listed constants; any
	 * other constant leaves type null.
	 */
	private void insertQueueItem(MediaType2 type, String url, String title, String album, String artist, String albumArtUrl, String duration, String extension) {
		String typeString = null;
		switch (type)
		{
		case MUSIC:
			typeString = MediaType2.MUSIC.name();
			break;
		case PHOTO:
			typeString = MediaType2.PHOTO.name();
			break;
		case VIDEO:
			typeString = MediaType2.VIDEO.name();
			break;
		case FILE:
			typeString = MediaType2.FILE.name();
			break;
		}
		ContentValues values = new ContentValues();
		values.put("type", typeString);
		values.put("file_url", url);
		values.put("title", title);
		values.put("artist", artist);
		values.put("album", album);
		values.put("path", "TBD");
		values.put("albumart_url", albumArtUrl);
		values.put("duration", duration);
		values.put("status", DownloadState.PENDING.name());
		// Lowercased so the lowercased comparisons in isInQueue and isInDatabase match it.
		values.put("extension", extension.toLowerCase(Locale.US));
		// The session's device model, address, token and MAC are saved per row. startNextDownload
		// later reads the address and token from the row, not from the current session.
		values.put("fw_revision", GlobalStateApplication.getFwRevision());
		values.put("target_model", AppSession.getInstance().getModel());
		values.put("target_ip", AppSession.getInstance().getIp());
		values.put("target_token", AppSession.getInstance().getToken());
		values.put("target_mac", AppSession.getInstance().getMac());
		database.insert("Queue", null, values);

		// Called after each insert, so the progress view can refresh once per queued item.
		notifyProgress();
	}

	/**
	 * Removes one queue row whatever its state. Running tasks are cancelled only when the row is
	 * DOWNLOADING: FILE cancels fileTask; the other types cancel mediaTask, and MUSIC and VIDEO
	 * also cancel any thumbnailTask; mainTask is cancelled in all four. A missing id gives empty
	 * strings, so nothing is cancelled, and the delete affects no row.
	 */
	public void cancelDownload(long id) {
		String[] selectColumn = {"status", "type"};
		String selectCondition = "_id=" + id;
		Cursor cursor = database.query(
					"Queue",		// Which table to select from
					selectColumn,	// The columns to return
					selectCondition,// The WHERE clause
					null,			// No selection arguments
					null,			// don't group the rows
					null,			// don't filter by row groups
					null);
		String state;
		String type;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			state = cursor.getString(0);
			type = cursor.getString(1);
		} else {
			state = "";
			type = "";
		}
		if (state.equals(DownloadState.DOWNLOADING.name()) && type.equals(MediaType2.FILE.name())) {
		    fileTask.cancel(true);
		    mainTask.cancel(true);
		}
		else if (state.equals(DownloadState.DOWNLOADING.name()) && type.equals(MediaType2.MUSIC.name())) {
		    mediaTask.cancel(true);
		    mainTask.cancel(true);
		    if(thumbnailTask != null)
		    	thumbnailTask.cancel(true);
		}
		else if (state.equals(DownloadState.DOWNLOADING.name()) && type.equals(MediaType2.PHOTO.name())) {
			mediaTask.cancel(true);
			mainTask.cancel(true);
		}
		else if (state.equals(DownloadState.DOWNLOADING.name()) && type.equals(MediaType2.VIDEO.name())) {
			mediaTask.cancel(true);
			mainTask.cancel(true);
			if(thumbnailTask != null)
				thumbnailTask.cancel(true);
		}
		cursor.close();
		database.delete("Queue", "_id=" + id, null);
	}
	
	void updateStatus(String status, long id) {
		//Status: pending, downloading, success, failed
		ContentValues values = new ContentValues();
		values.put("status", status);
		database.update(
			"Queue",
			values,
			"_id=" + id,
			null);
	}	

	/**
	 * Clears the four duplicate-check lists so results from an earlier call don't carry over, then
	 * runs SearchResultTask on the shared pool with this instance and the given lists.
	 */
	public void startQueueing(MediaType2 mediaType, ArrayList fileNames, List paths, List ids) {
		queuedTitles.clear();
		queuedIds.clear();
		duplicateTitles.clear();
		duplicatePaths.clear();
		showProgressDialog();
		new SearchResultTask(this, mediaType, fileNames, paths, ids).executeOnExecutor(executor, new ArrayList[0]);
	}

	/**
	 * Opens the media database and closes it on every call. type is used as the table name, and
	 * single quotes are doubled to keep the title and extension valid SQL literals. Only the first
	 * match's path goes into duplicatePaths.
	 */
	final boolean isInDatabase(String type, String fileName, String extension) {
		MediaDbHelper mediaDbHelper = new MediaDbHelper(activity);
		SQLiteDatabase database = mediaDbHelper.getWritableDatabase();
 		String[] selectColumn	= {"path"};
		String selectCondition	= "title= '" + fileName.replace("'", "''") + "'"
								+ "AND extension= '" + extension.toLowerCase(Locale.US).replace("'", "''") + "'";
		Cursor cursor = database.query(
				type,			// Which table to select from
				selectColumn,	// The columns to return
				selectCondition,// The WHERE clause
				null,			// No selection arguments
				null,			// don't group the rows
				null,			// don't filter by row groups
				null			// The sort order
		);

		cursor.moveToFirst();
		int count = cursor.getCount();
		if (count > 0) {
			duplicatePaths.add(cursor.getString(0));	//Multiple duplicates
			cursor.close();
			database.close();
			mediaDbHelper.close();
			return true;
		}
		else {
			cursor.close();
			database.close();
			mediaDbHelper.close();
			return false;
		}
	}
	
	/**
	 * Same as cancelQueuedIds but for a list the caller gives; each entry must be a numeric
	 * string.
	 */
	public void cancelQueuedList(List ids) {
		for (int i = 0; i < ids.size(); i++) {
			String id = (String) ids.get(i);
			cancelDownload(Long.parseLong(id));
		}
	}

	/**
	 * A match needs the same title, type and lowercased extension. The first matching _id is kept
	 * in queuedIds so an overwrite can cancel it.
	 */
	final boolean isInQueue(String fileName, String extension, String type) {
		String[] selectColumn = {"_id"};
		String selectCondition = "title= '" + fileName.replace("'", "''") + "'"
								+ "AND type= '" + type + "'"
								+ "AND extension= '" + extension.toLowerCase(Locale.US).replace("'", "''") + "'";
		Cursor cursor = database.query(
					"Queue",		// Which table to select from
					selectColumn,	// The columns to return
					selectCondition,// The WHERE clause
					null,			// No selection arguments
					null,			// don't group the rows
					null,			// don't filter by row groups
					null			// The sort order
				);
		cursor.moveToFirst();
		int count = cursor.getCount();
		if (count > 0) {
			queuedIds.add(cursor.getString(0));
			cursor.close();
			return true;
		}
		else {
			cursor.close();
			return false;
		}
	}

	/**
	 * Unchecked casts: the list must hold the item class matching mediaType, or a
	 * ClassCastException is thrown. Column use differs by type: VIDEO puts its id in title and its
	 * artist in duration, and FILE also puts the extension in the artist column.
	 */
	void enqueueItems(MediaType2 mediaType, ArrayList items) {
		switch (mediaType) {
		case MUSIC:
			for (MusicItem item : (ArrayList<MusicItem>)items) {
				insertQueueItem(mediaType, item.getUrl(), item.getTitle(), item.getAlbum(), item.getArtist(), item.getAlbumArtUrl(), "", item.getExtension());
			}
			break;
		case PHOTO:
			for (PhotoItem item : (ArrayList<PhotoItem>)items) {
				insertQueueItem(mediaType, item.getUrl(), item.getTitle(), "", "", item.getThumbnailUrl(), "", item.getExtension());
			}
			break;
		case VIDEO:
			for (MediaItem3 item : (ArrayList<MediaItem3>)items) {
				insertQueueItem(mediaType, item.getUrl(), item.getId(), "", "", item.getThumbnailUrl(), item.getArtist(), item.getExtension());
			}
			break;
		case FILE:
			for (FileItem2 item : (ArrayList<FileItem2>)items) {
				insertQueueItem(mediaType, item.getUrl(), item.getName(), item.getAlbum(), item.getExtension(), "", "", item.getExtension());
			}
			break;
		}
		// One start after all inserts. If a download is already running, queueBusy makes this a
		// no-op.
		startNextDownload();
	}
	
	/**
	 * Overwrite replaces the existing copies; Cancel closes the dialog with no change. Lists print
	 * in ArrayList form. Example: queued "a" and stored "b" give "<in_queue>:[a]\n<in_db>:[b]".
	 */
	public void showDuplicateDialog(final MediaType2 mediaType, final ArrayList items) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.duplicate_titile)
				.setPositiveButton(R.string.overwrite_file, new OverwriteClickListener(mediaType, items))
				.setNegativeButton(R.string.cancel, new CancelClickListener2());
		if(queuedTitles.size() != 0) {
			if (duplicateTitles.size() != 0)
				builder.setMessage(activity.getString(R.string.in_queue) + ":" + queuedTitles + "\n" + activity.getString(R.string.in_db) + ":" + duplicateTitles);
			else
				builder.setMessage(activity.getString(R.string.in_queue) + ":" + queuedTitles);
		}
		else
			builder.setMessage(activity.getString(R.string.in_db) + ":" + duplicateTitles);
		builder.show();
	}
	
	/**
	 * Keeps the path from "/DMS," up to just before "?authtok=" and attaches the current address
	 * and token. Example: "h/DMS,a/f?authtok=t0" with remoteIp "R" and token "T" becomes
	 * "R/DMS,a/f?authtok=T". Both markers must be present, with "/DMS," first, or substring
	 * throws.
	 */
	private String buildDmsUrl(String fileUrl) {
		int dmsIndex = fileUrl.indexOf ("/DMS,");
		int suffixIndex = fileUrl.indexOf("?authtok=");
		String suffix = fileUrl.substring(dmsIndex, suffixIndex);
		String url = remoteIp + suffix + "?authtok=" + authToken;
		return url;
	}
	
	/**
	 * An empty URL stays empty. Videos use the "/adv," marker, other types "/DMS,"; the result is
	 * joined like buildDmsUrl.
	 */
	private String buildMediaUrl(String type, String fileUrl) {
		String url = "";
		if (!fileUrl.equals("")) {
			String suffix = "";
			if (type.equals(MediaType2.VIDEO.name())) {
				int dmsIndex = fileUrl.indexOf("/adv,");
				int suffixIndex = fileUrl.indexOf("?authtok=");
				suffix = fileUrl.substring(dmsIndex, suffixIndex);
			}
			else {
				int dmsIndex = fileUrl.indexOf("/DMS,");
				int suffixIndex = fileUrl.indexOf("?authtok=");
				suffix = fileUrl.substring(dmsIndex, suffixIndex);
			}
			url = remoteIp + suffix + "?authtok=" + authToken;
		}
		return url;
	}
	
	/**
	 * Starts at most one download, and only with a connected network and a free queue.
	 */
	public void startNextDownload() {
		ConnectivityManager connManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			if (!queueBusy) {
				long nextId = getNextPendingId();
				if (nextId != -1) {
					// Set before the row is read and the task is started, so a second call can't
					// pick the same row.
					queueBusy = true;
					String type;
					String fileUrl;
					String albumartUrl;
					String[] selectColumn = {"type", "file_url", "albumart_url", "title", "artist", "album", "duration", "extension", "target_ip", "target_token", "fw_revision", "target_model"};
					String selectCondition = "_id=?";
					Cursor cursor = database.query(
								"Queue",    // Which table to select from
								selectColumn, // The columns to return
								selectCondition,// The WHERE clause
								new String[] {Long.toString(nextId)},    // The values for the WHERE clause
								null,    // don't group the rows
								null,    // don't filter by row groups
								null     // The sort order
							);
					cursor.moveToFirst();
					type = cursor.getString(0);
					fileUrl = cursor.getString(1);
					albumartUrl = cursor.getString(2);
					currentTitle = cursor.getString(3);
					currentArtist = cursor.getString(4);
					currentAlbum = cursor.getString(5);
					currentDuration = cursor.getString(6);	//Music: duration, Video: artist
					currentExtension = cursor.getString(7);
					// The row's saved device address and token replace the current ones before the
					// URLs are rebuilt.
					remoteIp = cursor.getString(8);
					authToken = cursor.getString(9);
					currentModel = cursor.getString(11);
					currentId = nextId;
					cursor.close();
					
					String saveTo = "";
					
					if (type.equals(MediaType2.MUSIC.name())) {
						saveTo = pathProvider.getMusicPath();
						fileUrl = buildDmsUrl(fileUrl);
						albumartUrl = buildMediaUrl(type, albumartUrl);
					} else if (type.equals(MediaType2.PHOTO.name())) {
						saveTo = pathProvider.getPhotoPath();
						fileUrl = buildDmsUrl(fileUrl);
						albumartUrl = buildMediaUrl(type, albumartUrl);
					} else if (type.equals(MediaType2.VIDEO.name())) {
						saveTo = pathProvider.getVideoPath();
						fileUrl = buildDmsUrl(fileUrl);
						albumartUrl = buildMediaUrl(type, albumartUrl);
					} else if (type.equals(MediaType2.FILE.name())) {
						saveTo = pathProvider.getFilePath();
					}
					currentFolder = typeToFolder(type);
					// StartDownloadTask parameters, in order: type, album art URL, target folder,
					// file URL.
					new StartDownloadTask(this).executeOnExecutor(executor, new String[]{type, albumartUrl, saveTo, fileUrl});
				}
				else {
					// Queue empty: raise the failure notice if anything failed, and send the final
					// progress numbers.
					if (countFailed() > 0)
						showFailedNotification();
					notifyProgress();
				}
			}
		} else {
			System.out.println("the network is disconnect, so stop download.");
		}
	}

	/**
	 * Turns a type name into its folder name; OverwriteClickListener passes the result to
	 * removeExisting as the media table name. Unknown types give "".
	 */
	final String typeToFolder(String type) {
		if (type.equals(MediaType2.MUSIC.name()))
			return "Music";
		else if (type.equals(MediaType2.PHOTO.name()))
			return "Photo";
		else if(type.equals(MediaType2.VIDEO.name()))
			return "Video";
		else if(type.equals(MediaType2.FILE.name()))
			return "FileBrowser";
		else
			return "";
	}

	/**
	 * The count shown is countPending() plus one; with 2 pending rows it shows 3. setOngoing keeps
	 * the notice from being swiped away until the same id is replaced or cancelled.
	 */
	final void showDownloadNotification(String filename) {
		int pendingCount = countPending() + 1;
		// With explicit intent
		Bundle args = new Bundle();
		args.putString("task", "download");
		Intent notifyIntent = new Intent(activity, MainActivity.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |	Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notifyIntent.putExtras(args);
		PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);		
		if (activity != null) {
			notificationBuilder = new NotificationCompat.Builder(activity)
						.setSmallIcon(R.drawable.statusbar_download)
						.setContentTitle(filename)
						.setContentText("")
						.setContentInfo(Integer.toString(pendingCount))
						.setContentIntent(pendingIntent)
						.setOngoing(true);
			notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(notificationId, notificationBuilder.build());
		}
	}

	/**
	 * Moves every FAILED row back to PENDING in one update, then tries to start the queue.
	 */
	public void retryFailed() {
		ContentValues values = new ContentValues();
		values.put("status", DownloadState.PENDING.name());
		database.update("Queue", values, "status=?", new String[] {DownloadState.FAILED.name()});
		startNextDownload();
	}

	/**
	 * Deletes the media rows and files for each saved duplicate path. Then, for each queued title,
	 * it finds the stored copy by title and extension and deletes it the same way.
	 */
	final void removeExisting(String type) {
		MediaDbHelper mediaDbHelper = new MediaDbHelper(activity);
		SQLiteDatabase mediaDatabase = mediaDbHelper.getWritableDatabase();
		for (int i = 0; i < duplicatePaths.size(); i++) {
			mediaDatabase.delete(type, "path='" + ((String)duplicatePaths.get(i)).replace("'", "''") + "'", null);
			deleteFile((String)duplicatePaths.get(i));
		}
		for (int i = 0; i < queuedTitles.size(); i++) {
			String title = (String)queuedTitles.get(i);
			// The title is split at its last dot: "song.MP3" gives extension "mp3" and title
			// "song". FileBrowser keeps the full title. Titles for the other tables need a dot,
			// since substring(0, -1) throws.
			int dotIndex = title.lastIndexOf(".");
			String queuedExtension = title.substring(dotIndex + 1, title.length()).toLowerCase(Locale.US);
			String titleNoExtension;
			if (!type.equals("FileBrowser"))
				titleNoExtension = title.substring(0, dotIndex).replace("'", "''");
			else
				titleNoExtension = title.replace("'", "''");
			Cursor cursor = mediaDatabase.query(
						type,					// Which table to select from
						new String[] {"path"},	// The columns to return
						"title= '" + titleNoExtension + "'"
						+ "AND extension= '" + queuedExtension.replace("'", "''") + "'",
						null,					// No selection arguments
						null,					// don't group the rows
						null,					// don't filter by row groups
						null					// The sort order
					);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				mediaDatabase.delete(type, "path='" + cursor.getString(0).replace("'", "''") + "'", null);
				deleteFile(cursor.getString(0));
			}
			cursor.close();
		}
		mediaDatabase.close();
		mediaDbHelper.close();
	}
	
	/**
	 * A missing file is skipped; a failed delete is not reported.
	 */
	final void deleteFile(String path) {
		File file = new File(path);
		if (file.exists())
			file.delete();
	}

	/**
	 * Compares the two as numbers, so "9" is before "10", which a string compare would get wrong.
	 * Both must parse as long.
	 */
	public boolean isAtOrBefore(String A, String B) {	//A <= B, return true
		long a = Long.parseLong(A);
		long b = Long.parseLong(B);
		if (a <= b)
			return true;
		else
			return false;
	}
	
	public void showToast(String message) {
		Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public void cancelNotification() {
		if (activity != null) {
			NotificationManager notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(notificationId);
		}
	}
	
	/**
	 * Returns a free-space string for driveName, not a path. The "external" position uses
	 * updateStatsForPath and the raw count; any other position uses updateStats and getFreeBytes.
	 */
	public String resolveStoragePath(String driveName) {
		SharedPreferences storageSettings = activity.getApplication().getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
		StorageInfo mStorageInfo = new StorageInfo();
		String storageLocation = storageSettings.getString("STORAGEPOSITION", null);
		String freespace;
		if (storageLocation.equals("external")) {
			mStorageInfo.updateStatsForPath(driveName);
			freespace = mStorageInfo.getRawFreeBytes();
		}
		else {
			mStorageInfo.updateStats(driveName);
			freespace = mStorageInfo.getFreeBytes();
		}
		return freespace;
	}
	
	/**
	 * True when any row is DOWNLOADING.
	 */
	public boolean hasActiveDownload() {
		Cursor cursor = database.query(
				"Queue",
				null,
				"status=?",
				new String[] {DownloadState.DOWNLOADING.name()},
				null,
				null,
				null
		);
		cursor.moveToFirst();
		int count = cursor.getCount();
		cursor.close();
		return (count > 0);
	}

	// Checks whether the server returns its default album art; if not, downloads the thumbnail
    class AlbumArtCheckTask extends AsyncTask {
    	/**
    	 * Kept from the task's parameters so startThumbnailDownload can pass them on.
    	 */
    	String url = "";
    	String artUrl = "";
    	
    	/**
    	 * params[0] is checked with a HEAD request, without following redirects. The result is
    	 * "true" when the X-PV-DEFAULTALBUMART header is present, otherwise "false"; any exception
    	 * also gives "true", so no thumbnail download follows. setFollowRedirects is static and
    	 * affects the whole process.
    	 */
    	@Override
    	protected String doInBackground(Object[] params) {
    		String[] segments = (String[])params;
    		url = segments[0];
    		artUrl = segments[1];
    		String result = "";
    	    try {
    	        if(url.startsWith("https://")) {
    	        	HttpsURLConnection.setFollowRedirects(false);
    				HttpsURLConnection conn = (HttpsURLConnection)new URL(url).openConnection();
    				// HTTPS requests use this class's own hostname verifier and a TLS context
    				// built with AlbumArtTrustManager.
    				conn.setHostnameVerifier(new AllowAllHostnameVerifier(DownloadQueue.this));
    				SSLContext ctx = SSLContext.getInstance("TLS");
    				ctx.init(null, new TrustManager[]{new AlbumArtTrustManager(this)}, null);
    				conn.setSSLSocketFactory(ctx.getSocketFactory());
    				conn.setRequestMethod ("HEAD");
    				String defaultArt = conn.getHeaderField("X-PV-DEFAULTALBUMART");
    				if (defaultArt != null) {
    					conn.disconnect();
    					result = "true";
    				}
    				else {
    					conn.disconnect();
    					result = "false";
    				}
    			}
    			else {
    				HttpURLConnection.setFollowRedirects(false);
    				HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
    				conn.setRequestMethod ("HEAD");
    				String defaultArt = conn.getHeaderField("X-PV-DEFAULTALBUMART");
    				if (defaultArt != null) {
    					conn.disconnect();
    					result = "true";
    				}
    				else {
    					conn.disconnect();
    					result = "false";
    				}
    			}
    	    }
    	    catch (Exception ex) {
    	    	ex.printStackTrace();
    	    	result = "true";
    	    }
    	    return result;
    	}

    	@Override
    	protected void onPostExecute(Object result) {
    		startThumbnailDownload((String)result);
        }
    	
    	/**
    	 * Only "false" starts a download. The task is stored in the static thumbnailTask so
    	 * cancelDownload can cancel it; its third parameter is "true".
    	 */
    	protected void startThumbnailDownload(String result) {
    		if (result.equals("false")) {
    			thumbnailTask = new MediaDownloadTask(DownloadQueue.this);
        		thumbnailTask.executeOnExecutor(executor, new String[]{url, artUrl, "true"});
    		}
    	}
    }
    private class OverwriteClickListener implements DialogInterface.OnClickListener {
    	final MediaType2 mediaType;
    	final ArrayList items;
    	
    	OverwriteClickListener(MediaType2 type, ArrayList fileNames) {
			mediaType = type;
			items = fileNames;
		}

		/**
		 * The order matters: the queued duplicates are cancelled and deleted first, so
		 * re-enqueueing doesn't leave two rows; then the stored copies are removed; then every
		 * item is queued again and the queue is started.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			//Remove duplicates in DB and queued tasks
			cancelQueuedIds();
			removeExisting(typeToFolder(mediaType.name()));
			enqueueItems(mediaType, items);
			showToast(activity.getString(R.string.download_toast));
		}
	}

    /**
     * Does nothing: a dialog button press already closes the dialog, and no state changes.
     */
    private class CancelClickListener2 implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}
    
    /**
     * Countdown used by startRetryTimer: each tick only logs the seconds left, and onFinish
     * rechecks the queue for pending rows.
     */
    private class RetryTimer extends CountDownTimer {
        public RetryTimer(long millisInFuture, long countDownInterval) {
        	super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
        	System.out.println("seconds remaining:" + millisUntilFinished/1000);
        }
        @Override 
        public void onFinish() {
        	checkPendingDownloads();
        }
    }
}
