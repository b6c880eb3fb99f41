/*
 * Creates a folder on the device on behalf of a named user and, on success, queues the activity's
 * selected items for upload into it and closes the activity. The request runs on a worker thread
 * in doInBackground and reads tempPath and currentPath from the activity at that moment. The reply
 * is handled on the UI thread in onPostExecute. A failure text is turned into an error code, and
 * the code picks the localized message.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.util.AppSession;
import com.welvozo.util.UrlUtils;
import com.zyxel.zCloud.R;

class CreateFolderAsUserTask extends AsyncTask<String, Void, String> {
    final UploadActivity activity;
    String username;

    // constructor
    public CreateFolderAsUserTask(UploadActivity uploadActivity, String username) {
        this.activity = uploadActivity;
        this.username = username;
    }

    /**
     * params is not read. The query carries action=create and passes the username twice, as
     * username and as whoami.
     */
    protected String requestCreateFolder(String... params) {
        String ip = AppSession.getInstance().getHost();
        String domain = AppSession.getInstance().getDomain();
        String auth = this.activity.appStore.getCreateUserFolderCommand();
        String becp = UrlUtils.joinQuery(
                "action=create",
                "path=" + this.activity.tempPath,
                "share=" + this.activity.currentPath,
                "username=" + username,
                "whoami=" + username
        );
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
        } else {
            // Code "1" goes to showFolderExistsError with the error_create_folder_exist text. Code
            // "5" and every other code go to showErrorDialog, each with its own string.
            String code = GlobalStateApplication.getErrorCode(errMsg);
            if (code.equals("1")) {
                String msg = this.activity.getString(R.string.error_create_folder_exist);
                this.activity.showFolderExistsError(msg);
            } else if (code.equals("5")) {
                String msg = this.activity.getString(R.string.error_create);
                this.activity.showErrorDialog(msg);
            } else {
                String msg = this.activity.getString(R.string.create_failed);
                this.activity.showErrorDialog(msg);
            }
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
