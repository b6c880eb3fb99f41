/*
 * Runs the same create-then-upload flow without a user. It sends only path and share with the
 * plain create-folder command, and on an OK reply it queues the selection into the new folder and
 * finishes the activity. Error replies are matched on their exact text, not on a code.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.util.AppSession;
import com.welvozo.util.UrlUtils;
import com.zyxel.zCloud.R;

class CreateFolderTask3 extends AsyncTask<String, Void, String> {
    final UploadActivity activity;

    CreateFolderTask3(UploadActivity uploadActivity) {
        this.activity = uploadActivity;
    }

    /**
     * params is not read. joinQuery receives an explicit array, so the query holds exactly two
     * pairs, path then share.
     */
    protected String requestCreateFolder(String... params) {
        String ip = AppSession.getInstance().getHost();
        String domain = AppSession.getInstance().getDomain();
        String auth = this.activity.appStore.getCreateFolderCommand();
        String becp = UrlUtils.joinQuery(
                new String[]{
                    "path=" + this.activity.tempPath,
                    "share=" + this.activity.currentPath
                });
        return this.activity.appStore.sendRequest(ip, domain, auth, becp);
    }

    protected void handleCreateFolderResult(String result) {
        String errMsg = this.activity.parseErrorMessage(result);
        if (errMsg.equals("OK")) {
            // currentName must be set before enqueueFiles, which takes it as the upload target.
            this.activity.currentName = this.activity.tempPath;
            this.activity.uploadManager.enqueueFiles(this.activity.selectedItems, this.activity.currentPath, this.activity.currentName);
            this.activity.uploadManager.startNextUpload();
            this.activity.setUploadResult();
            this.activity.finish();
        } else if (errMsg.equals("A folder with that name already exists!")) {
            this.activity.showFolderExistsError(errMsg);
        } else if (errMsg.equals("Access denied.")) {
            this.activity.showErrorDialog(this.activity.getString(R.string.error_create));
        } else {
            this.activity.showErrorDialog(errMsg);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return requestCreateFolder(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleCreateFolderResult(result);
    }
}
