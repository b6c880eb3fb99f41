/*
 * Queues photo and video uploads as rows in the local InstantUploadQueue table and starts them one
 * row at a time. Callers enqueue rows as PENDING. startNextUpload picks one pending row, copies
 * its columns into the static current* fields, and hands off to CreateFolderTask or
 * PrepareUploadTask on a shared pool of eight threads. The static uploading flag stops
 * startNextUpload from starting a second upload while one is in progress. Progress goes to
 * UploadTaskFragment's handler. A receiver on the application context watches connectivity and
 * settings changes until release is called.
 */
package com.welvozo.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.NotificationCompat;

import com.welvozo.net.AuthClient;
import com.welvozo.net.FileApi;
import com.welvozo.net.FileBrowserRequests;
import com.welvozo.nas.GlobalStateApplication;
import com.welvozo.nas.MainActivity;
import com.welvozo.nas.UploadTaskFragment;
import com.zyxel.zCloud.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class InstantUploadManager
{
	private SQLiteDatabase database = null;
	
	Activity context;
	FileApi uploadConfig;
	AuthClient uploadClient;
	FileBrowserRequests uploadStats;
	
	/**
	 * Holds the state of the upload in progress. These fields are static, so every instance shares
	 * them; startNextUpload sets them from the picked row.
	 */
	static String currentFileName;
	static String currentFilePath;
	static String currentTargetIp;
	static String currentTitle;
	static String currentMimeType;
	static String currentTargetToken;
	private static String currentTargetModel;
	static String currentTargetFolder;
	static String currentUploadId;
	static String currentShareFolder;
	static UploadTask imageUploadTask;
	static Md5UploadTask videoUploadTask;
	static UploadProgressTask fileUploadTask;
	
	String errorMessage = "";
	/**
	 * Set by startNextUpload when it hands a row to a task. While it is true, further calls start
	 * nothing.
	 */
	static boolean uploading = false;
	/**
	 * Both flags are set whenever a row in UPLOADING state is deleted.
	 */
	static boolean resumeRequired = false;
	static boolean hasUploadingItem = false;
	/**
	 * One pool of eight threads is shared by every instance for all background upload work.
	 */
	static ExecutorService uploadExecutor = Executors.newFixedThreadPool(8);
	static double uploadProgress = 0;
	static double uploadTotal = 0;
	static long lastUploadTime = 0;
	/**
	 * Every notification from this class uses this id, so each new one replaces the one shown
	 * before.
	 */
	int notificationId = 1357;
	
	static NotificationCompat.Builder notificationBuilder;
	static NotificationManager notificationManager;
	
	private CountDownTimer retryTimer;
	/**
	 * Loaded from the wifi_switch setting. Combined with networkAvailable, it can block uploads.
	 */
	private boolean wifiOnly = false;
	/**
	 * Set by updateNetworkState to whether the mobile network is connected or connecting. It does
	 * not reflect whether some other network is up.
	 */
	private boolean networkAvailable = false;
	private BroadcastReceiver networkReceiver = new NetworkChangeReceiver(this);
	private TaskQueueDbHelper dbHelper = null;
	
	public InstantUploadManager(Activity activity)
	{
		this.context = activity;
		this.uploadConfig = new FileApi();
		this.uploadStats = new FileBrowserRequests();
		
		// The database, the settings and the receiver are set up only when the activity is
		// non-null. Every method that queries the queue depends on this setup.
		if(this.context != null)
		{
			this.dbHelper = new TaskQueueDbHelper(this.context);
		
			if(dbHelper != null)
				database = dbHelper.getWritableDatabase();
			
			// Settings are loaded for the MAC address of the current session.
			loadSettings(AppSession.getInstance().getMacAddress());
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction("com.welvozo.nas.settings.change");
			// on the application context, so release works whichever screen is alive then
			this.context.getApplicationContext().registerReceiver(networkReceiver, filter);
		}
	}
	
	/**
	 * Unregisters the network and settings receiver; the owner calls it once it drops this manager.
	 */
	public void release()
	{
		if(this.context != null)
			this.context.getApplicationContext().unregisterReceiver(networkReceiver);
	}
	
	final void resetProgress()
	{
		uploadProgress = 0;
		uploadTotal = 0;
	}
	
	final int getQueueCount()
	{
		// Counts every row, whatever its status.
		Cursor cursor = database.query("InstantUploadQueue", null, null, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		
		return count;
	}
	
	final int getSuccessCount()
	{
		Cursor successCursor = database.query("InstantUploadQueue", null, "status=?", new String[] { UploadStatus.SUCCESS.name() }, null, null, null);
		int count = successCursor.getCount();
		successCursor.close();
		
		return count;
	}
	
	final int getFailedCount()
	{
		Cursor failedCursor = database.query("InstantUploadQueue", null, "status=?", new String[] { UploadStatus.FAILED.name() }, null, null, null);
		int count = failedCursor.getCount();
		failedCursor.close();
		
		return count;
	}
	
	private void showSuccessNotification()
	{
		// The extra tells MainActivity that the tap came from instant upload. CLEAR_TOP together
		// with SINGLE_TOP reuses an existing MainActivity instead of stacking a new one.
		Bundle bundle = new Bundle();
        bundle.putString("task", "instant upload");
		
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtras(bundle);
		PendingIntent presentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		if(context != null)
		{
			// Auto-cancel removes the notification when it is tapped. The info field shows the
			// success count.
			notificationBuilder = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.statusbar_success)
			.setContentTitle(context.getString(R.string.upload_succeeded_text))
			.setContentText("")
			.setContentInfo(Integer.toString(getSuccessCount()))
			.setContentIntent(presentIntent)
			.setAutoCancel(true);
			
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(notificationId, notificationBuilder.build());
		}
	}
	
	private void showFailedNotification()
	{
		Bundle bundle = new Bundle();
        bundle.putString("task", "instant upload");
		
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtras(bundle);
		PendingIntent presentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		if(context != null)
		{
			// Replaces the uploading notification under the same id and shows the failed count as
			// info.
			notificationBuilder = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.statusbar_warning)
			.setContentTitle(context.getString(R.string.upload_failed_text))
			.setContentText(context.getString(R.string.status_failed))
			.setContentInfo(Integer.toString(getFailedCount()))
			.setContentIntent(presentIntent)
			.setAutoCancel(true);
			
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(notificationId, notificationBuilder.build());
		}
	}
	
	private void updateNetworkState()
	{
		ConnectivityManager connectivityManager = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo network3g4g = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		// If the system has no mobile network info, the previous value is kept.
		if(network3g4g != null)
			networkAvailable = network3g4g.isConnectedOrConnecting();
	}
	
	final void scheduleRetry()
	{
		// Any earlier countdown is cancelled first, so only one runs at a time. The countdown
		// lasts 30000 ms and ticks every 10000 ms.
		if(retryTimer != null)
			retryTimer.cancel();
		
		retryTimer = new CountdownTicker(this, 30000, 10000).start();
	}
	
	final void checkPendingUploads()
	{
		// Only the row count matters here; startNextUpload runs its own query to fetch the row.
		Cursor cursor = database.query("InstantUploadQueue", null, "status= '" + UploadStatus.PENDING.name() + "'", null, null, null, null);
		
		if(cursor.getCount() > 0)
			startNextUpload();
		
		cursor.close();
	}
	
	private void fillFileSize(UploadItem item)
	{
		// A size that is already set is kept. Otherwise the file length is read, which is 0 for a
		// missing file.
		if(item.getFileSize() == null)
		{
			File file = new File(item.getFilePath());
			String fileSize = String.valueOf(file.length());
			item.setFileSize(fileSize);
		}
	}
	
	/**
	 * Finds a queued row matching the title, the joined path and the session MAC, and deletes the
	 * first match. For example, share "Public", folder "/Photos" and name "a.jpg" give the path
	 * "Public/Photos/a.jpg".
	 */
	final boolean deleteIfExists(String title, String shareFolderName, String targetFolder, String fileName)
	{
		String[] projection = { "_id" };
		String uploadPath = shareFolderName + targetFolder + "/" + fileName;
		String targetMac = AppSession.getInstance().getMacAddress();
		
		Cursor cursor = database.query("InstantUploadQueue", projection, "title=? AND upload_path=? AND target_mac=?",
				new String[] { title, uploadPath, String.valueOf(targetMac) }, null, null, null);
		
		cursor.moveToFirst();
		
		if(cursor.getCount() > 0)
		{
			deleteById(Long.parseLong(cursor.getString(0)));
			cursor.close();
			return true;
		}
		
		cursor.close();
		return false;
	}
	
	private void deleteById(long id)
	{
		// The status is checked before deleting, because it can no longer be read once the row is
		// gone.
		checkUploading(id);
		
		database.delete("InstantUploadQueue", "_id=" + id, null);
	}
	
	/**
	 * Writes the status, failure message and destination path for one row by id, then pushes the
	 * current totals to the upload screen.
	 */
	final void updateStatus(String status, String failedMsg, String id, String destPath)
	{
		ContentValues values = new ContentValues();
		values.put("status", status);
		values.put("failed_msg", failedMsg);
		values.put("dest_path", destPath);
		database.update("InstantUploadQueue", values, "_id=" + id, null);
		
		notifyProgress();
	}
	
	String parseErrorMessage(String response)
	{
		String errmsg0 = "";
		
		try
		{
			// Returns the errmsg0 field of a JSON response. If the text is not JSON or lacks that
			// field, it returns an empty string.
			errmsg0 = new JSONObject(response).getString("errmsg0");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return errmsg0;
	}
	
	private void checkUploading(long id)
	{
		String[] projection = { "status" };
		Cursor cursor = database.query("InstantUploadQueue", projection, "_id=" + id, null, null, null, null);
		String status = "";
		
		if(cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			status = cursor.getString(0);
		}
		
		cursor.close();
		
		// An unknown id leaves status empty and changes no flag.
		if(status.equals(UploadStatus.UPLOADING.name()))
		{
			resumeRequired = true;
			hasUploadingItem = true;
		}	
	}
	
	private boolean isLargeFile(String fileSize)
	{
		// A size of Integer.MAX_VALUE bytes or more counts as large: "2147483647" gives true and
		// "1048576" gives false. A null or non-numeric size makes parseLong throw.
		return Long.parseLong(fileSize) >= Integer.MAX_VALUE ? true : false;
	}
	
	final void showUploadingNotification(String taskTitle)
	{
		// The plus one counts the file now starting. With 3 succeeded, 1 failed and 10 rows
		// queued, the info reads "5/10".
		int statusCount = getSuccessCount() + getFailedCount() + 1;
		Bundle bundle = new Bundle();
        bundle.putString("task", "instant upload");
		
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtras(bundle);
		PendingIntent presentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		if(context != null)
		{
			// Ongoing, so it cannot be swiped away. It stays until cancelNotification runs or
			// another notification replaces it under the same id.
			notificationBuilder = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.statusbar_instant_upload)
			.setContentTitle(taskTitle)
			.setContentText("")
			.setContentInfo(Integer.toString(statusCount) + "/" + Integer.toString(getQueueCount()))
			.setContentIntent(presentIntent)
			.setOngoing(true);
			
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(notificationId, notificationBuilder.build());
		}
	}
	
	final void loadSettings(String mac)
	{
		// Opens its own settings database, separate from the queue database field, and closes it
		// before returning.
		SettingsDbHelper dbHelper = new SettingsDbHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// Matches the MAC against either mac column. With no matching row, wifiOnly keeps its
		// value. String.valueOf turns a null MAC into the text "null".
		Cursor cursor = database.query("Settings", new String[] { "wifi_switch" }, "mac_one=? OR mac_two=?",
				new String[] { String.valueOf(mac), String.valueOf(mac) }, null, null, null);
		
		cursor.moveToFirst();
		
		if(cursor.getCount() > 0)
			wifiOnly = isEnabled(cursor.getString(0));
		
		cursor.close();
		database.close();
	}
	
	private boolean isEnabled(String value)
	{
		// Only the exact text "1" counts as on; a null value throws.
		return value.equals("1") ? true : false;
	}
	
	final void notifyProgress()
	{
		if(UploadTaskFragment.refreshHandler != null)
		{
			// Sends message code 1 carrying {total, progress}. Nothing is sent when the upload
			// screen has no handler.
			double[] pair = { uploadTotal, uploadProgress };
			UploadTaskFragment.refreshHandler.sendMessage(UploadTaskFragment.refreshHandler.obtainMessage(1, pair));
		}	
	}
	
	private Cursor queryPending()
	{
		String[] projection = { "_id", "file_path", "target_folder", "share_folder", "title", "type", "target_ip",
				"target_token", "file_size", "fw_revision", "target_model" };
		
		// The limit "1" returns at most one pending row, in the table's default order.
		// startNextUpload reads columns by their position in this projection.
		Cursor cursor = database.query("InstantUploadQueue", projection, "status=?", new String[] { UploadStatus.PENDING.name() }, null, null, null, "1");
		
		return cursor;
	}
	
	public void resumeUploads()
	{
		// Runs the same check as checkPendingUploads, but is public.
		Cursor cursor = database.query("InstantUploadQueue", null, "status= '" + UploadStatus.PENDING.name() + "'", null, null, null, null);
		
		if(cursor.getCount() > 0)
			startNextUpload();
		
		cursor.close();
	}
	
	public void cancelUpload(String id)
	{
		String[] projection = { "status" };
		Cursor cursor = database.query("InstantUploadQueue", projection, "_id=?", new String[] { id }, null, null, null);
		String status = "";
		
		if(cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			status = cursor.getString(0);
			
			// Deleting a row that is uploading sets the resume flags. The row is deleted whatever
			// its status.
			if(status.equals(UploadStatus.UPLOADING.name()))
			{
				resumeRequired = true;
				hasUploadingItem = true;
			}
		}
		
		cursor.close();
		
		database.delete("InstantUploadQueue", "_id=?", new String[] { id });
	}
	
	public void enqueue(ArrayList items, String shareFolder, String targetFolder)
	{
		for(int i = 0; i < items.size(); i++)
		{
			ContentValues values = new ContentValues();
			UploadItem uploadItem = (UploadItem) items.get(i);
			fillFileSize(uploadItem);
			
			values.put("file_path", uploadItem.getFilePath());
			// Example: target "/Photos" and sub folder "Camera" give target_folder
			// "/Photos/Camera". With share "Public", upload_path becomes "Public/Photos/Camera".
			values.put("target_folder", targetFolder + "/" + uploadItem.getSubFolder());
			values.put("share_folder", shareFolder);
			values.put("title", uploadItem.getTitle());
			values.put("type", uploadItem.getType());
			values.put("thumbnail", uploadItem.getThumbnail());
			values.put("status", UploadStatus.PENDING.name());
			values.put("upload_path", shareFolder + targetFolder + "/" + uploadItem.getSubFolder());
			values.put("file_size", uploadItem.getFileSize());
			values.put("mdeiadb_id", uploadItem.getMediaDbId());
			// Device details come from the session at enqueue time, so each row keeps the device
			// it was queued for.
			values.put("fw_revision", GlobalStateApplication.getFirmwareRevision());
			values.put("target_model", AppSession.getInstance().getModel());
			values.put("target_mac", AppSession.getInstance().getMacAddress());
			values.put("target_ip", AppSession.getInstance().getIpAddress());
			values.put("target_token", AppSession.getInstance().getToken());
			
			database.insert("InstantUploadQueue", null, values);
		}
	}
	
	public void cancelUploads(List ids)
	{
		for(int i = 0; i < ids.size(); i++)
			cancelUpload((String) ids.get(i));
		
		// Progress is pushed once, after all deletions, not once per item.
		notifyProgress();
	}
	
	public void startNextUpload()
	{
		ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		
		// Without a connected network nothing starts, and the uploading flag is left as it was.
		if(activeNetwork == null || !activeNetwork.isConnected())
		{
			System.out.println("the network is disconnect, so stop instant upload.");
			return;
		}
		
		if(!uploading)
		{
			Cursor cursor = queryPending();
			
			if(cursor.getCount() > 0)
			{
				updateNetworkState();
				
				// Blocks only when wifi-only is set and a mobile network is connected or
				// connecting. The row stays pending.
				if(networkAvailable && wifiOnly)
				{
					System.out.println("the current network is 3G/4G and wifi only settings is enable, so can't upload file.");
					cursor.close();
					return;
				}
				else
					uploading = true;
				
				// Column indexes follow queryPending's projection; for example, 6 is target_ip and
				// 10 is target_model.
				cursor.moveToFirst();
				currentUploadId = cursor.getString(0);
				currentFilePath = cursor.getString(1);
				currentTargetFolder = cursor.getString(2);
				currentShareFolder = cursor.getString(3);
				currentTitle = cursor.getString(4);
				currentTargetIp = cursor.getString(6);
				currentTargetToken = cursor.getString(7);
				currentTargetModel = cursor.getString(10);
		
				// Any type other than "photo" is sent as video.
				if(cursor.getString(5).equals("photo"))
					currentMimeType = "image/*";
				else
					currentMimeType = "video/*";
				
				// The firmware version for the target IP is parsed as an integer. Above 50632, on
				// a model that is not flagged as other, CreateFolderTask runs. Otherwise
				// PrepareUploadTask runs, unless the file is too large.
				int ver = Integer.parseInt(GlobalStateApplication.getFirmwareVersion(currentTargetIp));
				boolean otherModel = DeviceUtils.isOtherModel(currentTargetModel);
				
				if(ver > 50632 && !otherModel)
					new CreateFolderTask(this).executeOnExecutor(uploadExecutor, new String[] {AppSession.getInstance().getSessionValue()});
				else
				{
					// On this path, a file of Integer.MAX_VALUE bytes or more is marked failed
					// without uploading, the flag is cleared, and a retry countdown starts.
					if(isLargeFile(cursor.getString(8)))
					{
						updateStatus(UploadStatus.FAILED.name(), context.getString(R.string.upload_waring_singular), cursor.getString(0), "");
						uploading = false;
						scheduleRetry();
					}
					else
						new PrepareUploadTask(this).executeOnExecutor(uploadExecutor, new String[0]);
				}
			}
			else
			{
				// No pending rows are left, so uploading ends. A failed notification takes
				// precedence over a success one; if there are neither, nothing is shown.
				notifyProgress();
				uploading = false;
				
				if(getFailedCount() > 0)
					showFailedNotification();
				else if(getSuccessCount() > 0)
					showSuccessNotification();
			}

			cursor.close();
		}
	}
	
	public void enqueueInBackground(ArrayList items, String shareFolder, String targetFolder)
	{
		// Runs DuplicateCheckTask on the shared executor instead of inserting rows directly.
		new DuplicateCheckTask(this, items, shareFolder, targetFolder).executeOnExecutor(uploadExecutor, new ArrayList[0]);
	}
	
	public void clearSuccess()
	{
		database.delete("InstantUploadQueue", "status=?", new String[] { UploadStatus.SUCCESS.name() });
	}

	public void retryFailed()
	{
		ContentValues values = new ContentValues();
		values.put("status", UploadStatus.PENDING.name());
		// Every failed row goes back to pending, and then the next upload is started if the checks
		// allow it.
		database.update("InstantUploadQueue", values, "status=?", new String[] { UploadStatus.FAILED.name() });
		
		startNextUpload();
	}
	
	public void removeAllFinished()
	{
		String[] projection = { "status", "_id" };
		// Deletes every row in the queue, whatever its status, one _id at a time. Finding a row
		// that is uploading sets the resume flags.
		Cursor cursor = database.query("InstantUploadQueue", projection, null, null, null, null, null);
		int queueCount = cursor.getCount();
		
		if(queueCount > 0)
		{
			cursor.moveToFirst();
			
			for(int i = 0; i < queueCount; i++)
			{
				if(cursor.getString(0).equals(UploadStatus.UPLOADING.name()))
				{
					resumeRequired = true;
					hasUploadingItem = true;
				}
				
				database.delete("InstantUploadQueue", "_id=?", new String[] { cursor.getString(1) });
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		notifyProgress();
	}
	
	public void cancelNotification()
	{
		if(context != null)
		{
			// Removes whichever notification this class posted last, since they all share one id.
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(notificationId);
		}
	}
}
