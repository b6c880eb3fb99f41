/*
 * Drives a SQLite upload queue, the UploadQueue table, one item at a time toward a NAS. Callers
 * add a batch through checkDuplicatesAndEnqueue, which runs DuplicateCheckTask2 and then either
 * enqueues the batch or shows the duplicate dialog. startNextUpload takes one PENDING row and
 * launches a folder-create, checksum or plain upload task on a shared executor. The static
 * taskRunning flag blocks a second launch while an item is active; tasks clear it and call back
 * into startNextUpload or startRetryTimer, and the static task, progress and cancel fields are
 * shared by every instance.
 */
package com.welvozo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.NotificationCompat;

import com.welvozo.nas.GlobalStateApplication;
import com.welvozo.nas.MainActivity;
import com.welvozo.nas.UploadTaskFragment2;
import com.zyxel.zCloud.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager {
    static UploadListener uploadListener;
    static FileTransferTask fileTransferTask;
    private static FileUploadTask fileUploadTask;
    private static UploadWithChecksumTask largeFileUploadTask;
    private static UploadTask2 smallFileUploadTask;
    private static FolderCreateTask folderCreateTask;
    static NotificationCompat.Builder notificationBuilder;
    static NotificationManager notificationManager;
    static long lastUpdateTime = 0;
    static double currentProgress = 0;
    static double totalProgress = 0;
    /**
     * Guard for startNextUpload: set when an item is launched and cleared by the tasks on failure
     * or cancellation, so a second call does nothing while an item is active.
     */
    static boolean taskRunning = false;
    /**
     * cancelCurrent and stopCurrent are set by cancelUpload and deleteQueueItem for a file item
     * that is UPLOADING; folder items are stopped through their task objects instead.
     */
    static boolean cancelCurrent = false;
    static boolean stopCurrent = false;
    /**
     * Shared by the upload tasks and the duplicate check; executeOnExecutor sends work here rather
     * than to AsyncTask's default serial executor.
     */
    static ExecutorService uploadExecutor = Executors.newFixedThreadPool(8);
    Activity activity;
    ProgressDialog progressDialog;
    com.welvozo.net.AuthClient nasClient;
    private TaskQueueDbHelper dbHelper = null;
    private SQLiteDatabase database = null;
    private CountDownTimer retryTimer;
    private com.welvozo.net.FileApi urlBuilder;
    String requestUrl = "";
    /**
     * Every notification in this class uses this id, so each new upload, success or failure notice
     * replaces the previous one.
     */
    int notificationId = 5678;
    /**
     * Names passed to checkDuplicatesAndEnqueue and searched by containsName; hits are reported
     * under the in_nas heading of the duplicate dialog.
     */
    private ArrayList uploadNames = new ArrayList();
    /**
     * Titles collected by DuplicateCheckTask2; both duplicate lists are cleared for each batch and
     * printed in the duplicate dialog.
     */
    ArrayList duplicatesInQueue = new ArrayList();
    ArrayList duplicatesInNas = new ArrayList();
    /**
     * _id strings of queue rows matched by isInQueue; removeQueuedItems deletes them when the user
     * picks overwrite.
     */
    private ArrayList queuedIds = new ArrayList();
    com.welvozo.net.FileBrowserRequests apiClient;
    /**
     * shareFolder and targetFolder hold the current batch's destination; their plain concatenation
     * is the upload_path that enqueueFiles stores and isInQueue matches.
     */
    String shareFolder = "";
    String targetFolder = "";

    public UploadManager(Activity context) {
        activity = context;
        urlBuilder = new com.welvozo.net.FileApi();
        apiClient = new com.welvozo.net.FileBrowserRequests();
        // With a null activity no database is opened, and the queue methods below all read or
        // write through it.
        if (activity != null){
            dbHelper = new TaskQueueDbHelper(activity);
            if (dbHelper != null){
                database = dbHelper.getWritableDatabase();
            }
        }
    }

    /**
     * Rows are addressed by their _id string; every status change also pushes the current progress
     * to the UI.
     */
    void updateQueueStatus(String status, String msg, String id){
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("failed_msg", msg);
        database.update("UploadQueue", values, "_id=" + id, null);
        sendProgress();
    }

    /**
     * DuplicateCheckTask2 calls this only when the two lists together are non-empty, so the
     * message lists whichever lists have entries and the in_nas-only branch covers the rest.
     */
    void showDuplicateDialog(final ArrayList<MediaItem2> files){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.duplicate_titile)
                .setPositiveButton(R.string.overwrite_file, new DuplicateOverwriteListener(this, files))
                .setNegativeButton(R.string.cancel, new DuplicateCancelListener(this));
        if (duplicatesInQueue.size() != 0){
            if (duplicatesInNas.size() != 0) {
                // Lists print through ArrayList.toString, so the text reads like the in_queue
                // label followed by ":[a.jpg, b.jpg]".
                builder.setMessage(activity.getString(R.string.in_queue) + ":" + duplicatesInQueue + "\n"
                        + activity.getString(R.string.in_nas) + ":" + duplicatesInNas);
            } else {
                builder.setMessage(activity.getString(R.string.in_queue) + ":" + duplicatesInQueue);
            }
        } else {
            builder.setMessage(activity.getString(R.string.in_nas) + ":" + duplicatesInNas);
        }
        builder.show();
    }

    /**
     * An id with no row leaves status empty and nothing happens; only an UPLOADING row needs
     * stopping. Folder types are stopped by cancelling whichever folder task objects exist, while
     * file uploads are signalled through the static flags.
     */
    private void cancelUpload(long queueId){
        String[] columns = new String[]{"status","type"};
        Cursor cursor = database.query("UploadQueue", columns, "_id=" + queueId, null, null, null, null );
        String status = "";
        String type = "";
        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            status = cursor.getString(0);
            type = cursor.getString(1);
        }
        cursor.close();
        if (status.equals(UploadStatus.UPLOADING.name())){
            if (type.equals("folder") || type.equals("music_folder") || type.equals("photo_folder") || type.equals("video_folder")){
                if (fileUploadTask != null){
                    fileUploadTask.cancel(true);
                }
                if (folderCreateTask != null){
                    folderCreateTask.cancel(true);
                }
                if (fileTransferTask != null){
                    fileTransferTask.cancel(true);
                }
            } else {
                cancelCurrent = true;
                stopCurrent = true;
            }
        }
    }

    /**
     * A match needs the same title, the current batch's upload_path and the session's MAC; only
     * the first matching _id is recorded in queuedIds for a later overwrite.
     */
    boolean isInQueue(String title){
        String[] columns = new String[]{"_id"};
        String uploadPath = shareFolder + targetFolder;
        String apMac = AppSession.getInstance().getMacAddress();
        String selection = "title= ?" + " AND upload_path= ?" + " AND target_mac= ?";
        String[] selectionArgs = new String[]{title, uploadPath, String.valueOf(apMac)};
        Cursor cursor = database.query("UploadQueue", columns, selection, selectionArgs, null, null, null );
        cursor.moveToFirst();
        if(cursor.getCount() > 0){
            queuedIds.add(cursor.getString(0));
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Exact, case-sensitive comparison against every entry of uploadNames; the loop keeps going
     * after a hit but the result is the same.
     */
    final boolean containsName(String name){
        boolean contains = false;
        for (int i = 0; i < uploadNames.size(); i++){
            if (name.equals(uploadNames.get(i))){
                contains = true;
            }
        }
        return contains;
    }

    /**
     * maxSize is Integer.MAX_VALUE, so a file_size of 2147483647 or more counts as too large, e.g.
     * "3000000000" returns true and "1000" false. A non-numeric size makes Long.parseLong throw.
     */
    private boolean isTooLarge(String originalSize){
        int maxSize = 2147483647;
        long fileSize = Long.parseLong(originalSize);
        if (fileSize >= maxSize) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads errmsg0 from a JSON response; unparsable data or a missing key yields "", which
     * callers treat as a failure because it equals neither "OK" nor the folder-exists message.
     */
    final String getErrorMessage(String data){
        JSONObject json;
        String msg = "";
        try {
            json = new JSONObject(data);
            msg = json.getString("errmsg0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Content info shows this item's position as finished items plus one over all rows, e.g. 2
     * succeeded and 1 failed out of 5 rows gives "4/5". The notification is ongoing, so the user
     * cannot swipe it away during the upload.
     */
    final void showUploadNotification(String title){
        int totalNum = getSuccessCount() + getFailedCount() + 1;
        Bundle extras = new Bundle();
        extras.putString("task", "upload");
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(extras);
        PendingIntent pIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (activity != null) {
            notificationBuilder = new NotificationCompat.Builder(activity)
                    .setSmallIcon(R.drawable.statusbar_upload)
                    .setContentTitle(title)
                    .setContentText("")
                    .setContentInfo(Integer.toString(totalNum)+"/"+Integer.toString(getTotalCount()))
                    .setContentIntent(pIntent)
                    .setOngoing(true);
            notificationManager =
                    (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * Posts message 1 carrying [totalProgress, currentProgress] only when the fragment has
     * registered its handler; otherwise the update is dropped.
     */
    final void sendProgress() {
        if (UploadTaskFragment2.refreshHandler != null) {
            double[] percentages = {totalProgress, currentProgress};
            UploadTaskFragment2.refreshHandler.sendMessage(UploadTaskFragment2.refreshHandler.obtainMessage(1, percentages));
        }
    }

    /**
     * Non-cancelable spinner shown while duplicates are checked; DuplicateCheckTask2.onPostExecute
     * cancels it before the dialog or enqueue step.
     */
    private void showWaitingDialog(){
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMax(100);
        progressDialog.setMessage(activity.getString(R.string.waiting_str) + "...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Each recorded id is stopped if it is uploading, then deleted; the ids stay in queuedIds
     * until the next checkDuplicatesAndEnqueue clears them.
     */
    final void removeQueuedItems(){
        for (int i = 0; i < queuedIds.size(); i++){
            long queueId = Long.parseLong((String) queuedIds.get(i));
            cancelUpload(queueId);
            database.delete("UploadQueue","_id=" + queueId, null);
        }
    }

    /**
     * Returns at most one PENDING row, since "1" is the LIMIT, with no ORDER BY. The column order
     * fixes the indexes read by startNextUpload and the tasks, e.g. 7 type, 8 file_size, 10
     * target_model.
     */
    private Cursor queryPendingItems(){
        String[] columns = new String[]{"_id", "file_path", "target_folder", "share_folder", "title", "target_ip", "target_token","type","file_size","fw_revision","target_model"};
        String[] whereArgs = new String[]{UploadStatus.PENDING.name()};
        return database.query("UploadQueue", columns, "status=?", whereArgs, null, null, null, "1");
    }

    private void resetProgress(){
        currentProgress = 0;
        totalProgress = 0;
    }

    /**
     * Counts all rows regardless of status, so succeeded and failed items stay in the total until
     * they are cleared or deleted.
     */
    final int getTotalCount(){
        Cursor cursor = database.query("UploadQueue", null, null, null, null, null, null );
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    final int getSuccessCount(){
        Cursor cursor = database.query("UploadQueue", null, "status=?", new String[]{UploadStatus.SUCCESS.name()}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    final int getFailedCount(){
        Cursor cursor = database.query("UploadQueue", null, "status=?", new String[]{UploadStatus.FAILED.name()}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Auto-cancel notice that replaces the ongoing upload notification through the shared
     * notificationId; content info is the number of SUCCESS rows.
     */
    private void showSuccessNotification(){
        Bundle extras = new Bundle();
        extras.putString("task", "upload");
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(extras);
        PendingIntent pIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (activity != null) {
            notificationBuilder = new NotificationCompat.Builder(activity)
                    .setSmallIcon(R.drawable.statusbar_success)
                    .setContentTitle(activity.getString(R.string.upload_succeeded_text))
                    .setContentText("")
                    .setContentInfo(Integer.toString(getSuccessCount()))
                    .setContentIntent(pIntent)
                    .setAutoCancel(true);
            notificationManager =
                    (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * Shown instead of the success notice whenever any row is FAILED; content info is the number
     * of failed rows.
     */
    private void showFailureNotification(){
        Bundle extras = new Bundle();
        extras.putString("task", "upload");
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(extras);
        PendingIntent pIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (activity != null) {
            notificationBuilder = new NotificationCompat.Builder(activity)
                    .setSmallIcon(R.drawable.statusbar_warning)
                    .setContentTitle(activity.getString(R.string.upload_failed_text))
                    .setContentText(activity.getString(R.string.status_failed))
                    .setContentInfo(Integer.toString(getFailedCount()))
                    .setContentIntent(pIntent)
                    .setAutoCancel(true);
            notificationManager =
                    (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * Cancels any running timer first, so only one retry is pending; after 30000 ms the timer
     * calls resumeIfPending, ticking every 10000 ms in between.
     */
    final void startRetryTimer(){
        if (retryTimer != null){
            retryTimer.cancel();
        }
        retryTimer = new RetryCountDownTimer(this, 30000, 10000).start();
    }

    /**
     * Restarts the queue only if a PENDING row exists; startNextUpload still checks the network
     * and taskRunning itself.
     */
    final void resumeIfPending(){
        Cursor cursor = database.query("UploadQueue", null, "status= '" + UploadStatus.PENDING.name() + "'", null, null, null, null );
        if(cursor.getCount() > 0){
            startNextUpload();
        }
        cursor.close();
    }

    /**
     * True when any row is UPLOADING; the folder tasks' onCancelled uses this to restart the queue
     * only when nothing else is mid-upload.
     */
    final boolean hasUploading(){
        Cursor cursor = database.query("UploadQueue", null, "status=?", new String[]{UploadStatus.UPLOADING.name()}, null, null, null);
        cursor.moveToFirst();
        int count = cursor.getCount();
        cursor.close();
        if (count > 0){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns at once without a connected network or while an item is active. Otherwise it takes
     * one PENDING row: folder types are marked UPLOADING, announced and given a folder-create
     * task; file types get a checksum upload on newer firmware or a plain upload; an empty queue
     * posts a summary notification instead.
     */
    public void startNextUpload() {
        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()){
            System.out.println("the network is disconnect, so stop upload.");
            return;
        }
        if (!taskRunning) {
            Cursor cursor = queryPendingItems();
            if (cursor.getCount() > 0) {
                taskRunning = true;
                cursor.moveToFirst();
                resetProgress();
                // The four folder type strings share one path; every other type is handled as a
                // single file.
                if (cursor.getString(7).equals("folder") || cursor.getString(7).equals("music_folder") || cursor.getString(7).equals("photo_folder") || cursor.getString(7).equals("video_folder")) {
                    updateQueueStatus(UploadStatus.UPLOADING.name(), "", cursor.getString(0));
                    showUploadNotification(cursor.getString(4));
                    // Firmware is looked up by target_ip and parsed as an integer; above 50632 and
                    // not on the legacy API selects the newer endpoint, the same test the file
                    // branch uses.
                    int fwInt = Integer.parseInt(GlobalStateApplication.getFirmwareVersion(cursor.getString(5)));
                    boolean isFirewayv2 = DeviceUtils.usesLegacyApi(cursor.getString(10));
                    if (fwInt > 50632 && !isFirewayv2) {
                        // The open cursor is handed to the task, which reads it in the background;
                        // it is not closed on this path.
                        folderCreateTask = new FolderCreateTask(this, cursor, cursor.getString(7), AppSession.getInstance().getUsername());
                        folderCreateTask.executeOnExecutor(uploadExecutor);
                    } else {
                        fileUploadTask = new FileUploadTask(this, cursor, cursor.getString(7));
                        fileUploadTask.executeOnExecutor(uploadExecutor);
                    }
                } else {
                    int fwInt = Integer.parseInt(GlobalStateApplication.getFirmwareVersion(cursor.getString(5)));
                    boolean isFirewayv2 = DeviceUtils.usesLegacyApi(cursor.getString(10));
                    if (fwInt > 50632 && !isFirewayv2) {
                        // requestUrl records the endpoint for this item before the task is
                        // launched.
                        requestUrl = urlBuilder.getDesktopUploadPath();
                        largeFileUploadTask = new UploadWithChecksumTask(this, cursor);
                        largeFileUploadTask.executeOnExecutor(uploadExecutor, new Void[0]);
                    } else if (isTooLarge(cursor.getString(8))) {
                        updateQueueStatus(UploadStatus.FAILED.name(), activity.getString(R.string.upload_waring_singular), cursor.getString(0));
                        taskRunning = false;
                        cursor.close();
                        startRetryTimer();
                    } else {
                        requestUrl = urlBuilder.getAdvUploadPath();
                        smallFileUploadTask = new UploadTask2(this, cursor);
                        smallFileUploadTask.executeOnExecutor(uploadExecutor, new Void[0]);
                    }
                }
            } else {
                // Empty queue: failures take precedence over successes in the summary, and with
                // neither no notification is shown.
                if (getFailedCount() > 0) {
                    showFailureNotification();
                } else if (getSuccessCount() > 0) {
                    showSuccessNotification();
                }
                cursor.close();
                System.out.println("Query nothing in Upload queue");
            }
        }
    }

    /**
     * Stops the item first when it is UPLOADING, using the same rules as cancelUpload, then
     * deletes the row whether or not it existed; here the id is bound as a query argument.
     */
    public void deleteQueueItem(String queueId){
        String[] columns = new String[]{"status","type"};
        Cursor cursor = database.query("UploadQueue", columns, "_id=?", new String[]{queueId}, null, null, null );
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            if (cursor.getString(0).equals(UploadStatus.UPLOADING.name())) {
                if (cursor.getString(1).equals("folder") || cursor.getString(1).equals("music_folder") || cursor.getString(1).equals("photo_folder") || cursor.getString(1).equals("video_folder")) {
                    if (fileUploadTask != null) {
                        fileUploadTask.cancel(true);
                    }
                    if (folderCreateTask != null) {
                        folderCreateTask.cancel(true);
                    }
                    if (fileTransferTask != null) {
                        fileTransferTask.cancel(true);
                    }
                } else {
                    cancelCurrent = true;
                    stopCurrent = true;
                }
            }
        }
        cursor.close();
        database.delete("UploadQueue","_id=?", new String[]{queueId});
    }

    /**
     * Each item becomes a PENDING row stamped with the current session's model, MAC, IP, token and
     * firmware revision, so the later upload reads its target from the row. upload_path is
     * shareName plus targetFolder with no separator, matching isInQueue.
     */
    public void enqueueFiles(ArrayList<MediaItem2> files, String shareName, String targetFolder){
        for (int i = 0; i < files.size(); i ++){
            ContentValues values = new ContentValues();
            values.put("file_path",files.get(i).getFilePath());
            values.put("target_folder", targetFolder);
            values.put("share_folder", shareName);
            values.put("title", files.get(i).getTitle());
            values.put("type", files.get(i).getType());
            values.put("thumbnail", files.get(i).getThumbnail());
            values.put("status", UploadStatus.PENDING.name());
            values.put("upload_path", shareName+targetFolder);
            values.put("file_size", files.get(i).getFileSize());
            values.put("fw_revision", GlobalStateApplication.getFwRevision());
            values.put("target_model", AppSession.getInstance().getModel());
            values.put("target_mac", AppSession.getInstance().getMacAddress());
            values.put("target_ip", AppSession.getInstance().getIpAddress());
            values.put("target_token", AppSession.getInstance().getToken());
            database.insert("UploadQueue", null, values);
        }
    }

    /**
     * Entry point for a new batch: resets the duplicate state, records the destination, shows the
     * waiting dialog and starts DuplicateCheckTask2, which later enqueues or asks about
     * overwriting. The caller's uploadNames list is then kept by reference.
     */
    public void checkDuplicatesAndEnqueue(ArrayList<MediaItem2> files, String shareName, String targetFolder, ArrayList uploadNames){
        this.uploadNames.clear();
        this.duplicatesInQueue.clear();
        this.duplicatesInNas.clear();
        this.queuedIds.clear();
        this.uploadNames = uploadNames;
        shareFolder = shareName;
        this.targetFolder = targetFolder;
        showWaitingDialog();
        new DuplicateCheckTask2(this, files).executeOnExecutor(uploadExecutor, new ArrayList[0]);
    }

    /**
     * Deletes each id in turn, then sends one progress update for the whole list.
     */
    public void deleteItems(List<String> idList) {
        for (int i = 0; i < idList.size(); i ++){
            deleteQueueItem((String) idList.get(i));
        }
        sendProgress();
    }

    /**
     * Removes only SUCCESS rows, so getTotalCount and the upload notification's total drop
     * accordingly.
     */
    public void clearSucceeded(){
        database.delete("UploadQueue","status=?", new String[]{UploadStatus.SUCCESS.name()});
    }

    /**
     * Moves every FAILED row back to PENDING, leaving its old failed_msg in place, then tries to
     * start the queue.
     */
    public void retryFailed(){
        ContentValues values = new ContentValues();
        values.put("status", UploadStatus.PENDING.name());
        database.update("UploadQueue", values, "status=?", new String[]{UploadStatus.FAILED.name()});
        startNextUpload();
    }

    /**
     * Removes whichever upload notification currently holds notificationId.
     */
    public void cancelNotification() {
        if (activity != null){
            NotificationManager notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        }
    }


}
