/*
 * Creates the destination folder for a queued folder item through the non-job-queue endpoint with
 * action=create; startNextUpload uses it for newer firmware that is not on the legacy API. On
 * success, or on error code "1", it chains a FileTransferTask with the same cursor on the shared
 * executor. Any other outcome writes a localized failure message to the row, clears taskRunning
 * and schedules a retry. Cancellation restarts the queue only when no row remains in UPLOADING
 * status.
 */
package com.welvozo.util;

import android.database.Cursor;
import android.os.AsyncTask;

import com.welvozo.nas.GlobalStateApplication;
import com.zyxel.zCloud.R;

class FolderCreateTask extends AsyncTask<String, Double, String> {
    final UploadManager manager;
    Cursor cursor;
    String type;
    String username;

    public FolderCreateTask(UploadManager manager, Cursor cursor, String type, String username) {
        this.manager = manager;
        this.cursor = cursor;
        this.type = type;
        this.username = username;
    }

    // Creates the queued folder on the NAS
    @Override
    protected String doInBackground(String... f_url) {
        // Cursor columns come from queryPendingItems; the folder path is target_folder, then "/",
        // then the item title from column 4.
        cursor.moveToFirst();
        String shareName = cursor.getString(3);
        String targetFolder = cursor.getString(2);
        String folderName = cursor.getString(4);
        String requestUrl = targetFolder + "/" + folderName;
        String targetIp = cursor.getString(5);
        String targetToken = cursor.getString(6);
        String url = manager.apiClient.getNonJobQueueUrl();
        // The same username is sent both as the acting user and as whoami.
        String body = UrlUtils.joinQuery("action=create", "path=" + requestUrl, "share=" + shareName,
                "username=" + username,
                "whoami=" + username);
        String result = manager.apiClient.postFileRequest(targetIp, targetToken, url, body);
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        String errMsg = manager.getErrorMessage(result);
        if (errMsg.equals("OK")) {
            manager.fileTransferTask = new FileTransferTask(manager, cursor, type);
            manager.fileTransferTask.executeOnExecutor(UploadManager.uploadExecutor);
        } else {
            // When errmsg0 is not "OK", the error code derived from it picks the branch; an empty
            // message from unparsable JSON also ends up here.
            String errCode = GlobalStateApplication.getErrorCode(errMsg);
            if (errCode.equals("1")) {
                manager.fileTransferTask = new FileTransferTask(manager, cursor, type);
                manager.fileTransferTask.executeOnExecutor(UploadManager.uploadExecutor);
            } else if (errCode.equals("5")) {
                errMsg = manager.activity.getString(R.string.error_create);
                manager.updateQueueStatus(UploadStatus.FAILED.name(), errMsg, cursor.getString(0));
                manager.taskRunning = false;
                manager.startRetryTimer();
            } else {
                errMsg = manager.activity.getString(R.string.create_failed);
                manager.updateQueueStatus(UploadStatus.FAILED.name(), errMsg, cursor.getString(0));
                manager.taskRunning = false;
                manager.startRetryTimer();
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (!manager.hasUploading()) {
            manager.taskRunning = false;
            manager.startNextUpload();
        }
    }
}
