/*
 * Sends a folder request for the manager's current share and target folder on a background thread.
 * On the main thread it either starts a plain UploadTask for the current file or marks the file
 * failed and schedules a retry.
 */
package com.welvozo.util;

import android.os.AsyncTask;

class PrepareUploadTask extends AsyncTask {
    final InstantUploadManager owner;

    PrepareUploadTask(InstantUploadManager manager) {
        owner = manager;
    }

    protected String sendFolderRequest(String... params) {
        String username = AppSession.getInstance().getHost();
        String password = AppSession.getInstance().getPassword();
        String session = owner.uploadStats.getFolderCgiPath();
        String query = UrlUtils.joinQuery(new String[]{"path=" + InstantUploadManager.currentTargetFolder, "share=" + InstantUploadManager.currentShareFolder});
        return owner.uploadStats.sendRequest(username, password, session, query);
    }

    protected void onFolderCreated(String response) {
        String status = owner.parseErrorMessage(response);
        // Besides OK, only this exact server text for an existing folder counts as success, since
        // the file can still go into that folder; any other wording fails.
        if (status.equals("OK") || status.equals("A folder with that name already exists!")) {
            InstantUploadManager.currentFileName = "/" + InstantUploadManager.currentShareFolder + InstantUploadManager.currentTargetFolder + "/" + InstantUploadManager.currentTitle;
            owner.errorMessage = owner.uploadConfig.getUploadPath();
            InstantUploadManager.imageUploadTask = new UploadTask(owner);
            InstantUploadManager.imageUploadTask.executeOnExecutor(InstantUploadManager.uploadExecutor, new Void[0]);
            return;
        }
        // The status text parsed from the reply itself becomes the stored failure message.
        owner.updateStatus(UploadStatus.FAILED.name(), status, InstantUploadManager.currentUploadId, "");
        InstantUploadManager.uploading = false;
        owner.scheduleRetry();
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return sendFolderRequest((String[]) args);
    }

    @Override
    protected void onPostExecute(Object result) {
        onFolderCreated((String) result);
    }
}
