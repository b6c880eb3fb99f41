/*
 * Creates the destination folder for a queued folder item through the create-folder endpoint, then
 * hands the same cursor to a FileTransferTask on the shared upload executor.
 * UploadManager.startNextUpload builds this task for older firmware or for devices on the legacy
 * API. On failure it marks the row FAILED, clears taskRunning and arms the retry timer so the
 * queue is tried again later.
 */
package com.welvozo.util;

import android.database.Cursor;
import android.os.AsyncTask;

class FileUploadTask extends AsyncTask<String, Double, String> {
    final UploadManager manager;
    Cursor cursor;
    String type;

    public FileUploadTask(UploadManager manager, Cursor cursor, String type) {
        this.manager = manager;
        this.cursor = cursor;
        this.type = type;
    }

    // Creates the queued folder on the NAS
    @Override
    protected String doInBackground(String... f_url) {
        // Column indexes follow queryPendingItems' column order: 0 _id, 2 target_folder, 3
        // share_folder, 4 title, 5 target_ip, 6 target_token.
        cursor.moveToFirst();
        String shareName = cursor.getString(3);
        String targetFolder = cursor.getString(2);
        String folderName = cursor.getString(4);
        String requestUrl = targetFolder + "/" + folderName;
        String targetIp = cursor.getString(5);
        String targetToken = cursor.getString(6);
        String url = manager.apiClient.getCreateFolderUrl();
        String body = UrlUtils.joinQuery("path=" + requestUrl, "share=" + shareName);
        String result = manager.apiClient.postFileRequest(targetIp, targetToken, url, body);
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        System.out.println("result:" + result);
        String errMsg = manager.getErrorMessage(result);
        // An already existing folder is accepted, so a retried folder item still continues to the
        // transfer step instead of failing again.
        if (errMsg.equals("OK") || errMsg.equals("A folder with that name already exists!")) {
            manager.fileTransferTask = new FileTransferTask(manager, cursor, type);
            manager.fileTransferTask.executeOnExecutor(UploadManager.uploadExecutor);
        } else {
            manager.updateQueueStatus(UploadStatus.FAILED.name(), errMsg, cursor.getString(0));
            manager.taskRunning = false;
            manager.startRetryTimer();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // The queue restarts only when no row is still UPLOADING; otherwise taskRunning stays set.
        if (!manager.hasUploading()) {
            manager.taskRunning = false;
            manager.startNextUpload();
        }
    }
}
