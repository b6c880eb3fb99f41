/*
 * Sends one create request to the NAS on a background thread. On the main thread it reads the
 * returned status and either starts an Md5UploadTask for the current file or marks the file failed
 * and schedules a retry. Folder, share and title come from the manager's static current-file
 * fields, so they must be set before execute. The task must be started with a String array whose
 * first element is the username.
 */
package com.welvozo.util;

import android.os.AsyncTask;

import com.welvozo.nas.GlobalStateApplication;
import com.zyxel.zCloud.R;

class CreateFolderTask extends AsyncTask {
    final InstantUploadManager owner;

    CreateFolderTask(InstantUploadManager manager) {
        owner = manager;
    }

    /**
     * params[0] goes out as both username and whoami; the request goes to the session's NAS with
     * its token.
     */
    protected String sendCreateRequest(String... params) {
        String username = params[0];
        String account = AppSession.getInstance().getHost();
        String password = AppSession.getInstance().getPassword();
        String subUrl = owner.uploadStats.getCreateCgiPath();
        String query = UrlUtils.joinQuery("action=create", "path=" + InstantUploadManager.currentTargetFolder, "share=" + InstantUploadManager.currentShareFolder, "username=" + username, "whoami=" + username);
        return owner.uploadStats.sendRequest(account, password, subUrl, query);
    }

    protected void onCreateResult(String response) {
        String status = owner.parseErrorMessage(response);
        if (status.equals("OK")) {
            // No slash is added between share and folder, so share "media", folder "/cam" and
            // title "a.jpg" give the name "/media/cam/a.jpg".
            InstantUploadManager.currentFileName = "/" + InstantUploadManager.currentShareFolder + InstantUploadManager.currentTargetFolder + "/" + InstantUploadManager.currentTitle;
            // errorMessage carries the MD5 upload path that Md5UploadTask appends to the target
            // address.
            owner.errorMessage = owner.uploadConfig.getMd5UploadPath();
            InstantUploadManager.videoUploadTask = new Md5UploadTask(owner);
            InstantUploadManager.videoUploadTask.executeOnExecutor(InstantUploadManager.uploadExecutor, new Void[0]);
            // Returning here keeps the error-code branches below from running on success.
            return;
        }
        // When the status is not OK, the text after its last colon picks the
        // branch. "1" continues exactly like OK. "5" and any other value fail, each with a
        // different message string.
        String errorCode = GlobalStateApplication.getAfterLastColon(status);
        if (errorCode.equals("1")) {
            InstantUploadManager.currentFileName = "/" + InstantUploadManager.currentShareFolder + InstantUploadManager.currentTargetFolder + "/" + InstantUploadManager.currentTitle;
            owner.errorMessage = owner.uploadConfig.getMd5UploadPath();
            InstantUploadManager.videoUploadTask = new Md5UploadTask(owner);
            InstantUploadManager.videoUploadTask.executeOnExecutor(InstantUploadManager.uploadExecutor, new Void[0]);
        } else if (errorCode.equals("5")) {
            String message = owner.context.getString(R.string.error_create);
            owner.updateStatus(UploadStatus.FAILED.name(), message, InstantUploadManager.currentUploadId, "");
            // Clearing the in-progress flag before scheduleRetry leaves no upload marked as
            // running after this failure.
            InstantUploadManager.uploading = false;
            owner.scheduleRetry();
        } else {
            String message = owner.context.getString(R.string.create_failed);
            owner.updateStatus(UploadStatus.FAILED.name(), message, InstantUploadManager.currentUploadId, "");
            InstantUploadManager.uploading = false;
            owner.scheduleRetry();
        }
    }

    @Override
    protected Object doInBackground(Object[] args) {
        // The cast holds only when execute received a String[]; any other array type throws
        // ClassCastException here.
        return sendCreateRequest((String[]) args);
    }

    @Override
    protected void onPostExecute(Object result) {
        onCreateResult((String) result);
    }
}
