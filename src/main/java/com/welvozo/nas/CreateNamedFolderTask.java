/*
 * Creates the folder named in UploadMediaActivity's create-folder dialog by posting newPath under
 * rootFolder through the activity's requestHelper. It then hands the selection to dialogHelper for
 * upload into that folder. The network call runs in doInBackground and result handling runs on the
 * UI thread. Errors are matched on their exact message text.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.util.AppSession;
import com.welvozo.util.UrlUtils;
import com.zyxel.zCloud.R;

class CreateNamedFolderTask extends AsyncTask<String, Void, String> {
    final UploadMediaActivity activity;

    CreateNamedFolderTask(UploadMediaActivity uploadMediaActivity) {
        this.activity = uploadMediaActivity;
    }

    /**
     * newPath is built by the dialog before this task runs: subPath "/photos" and name "trip" give
     * "/photos/trip". params is not read.
     */
    protected String requestCreateNamedFolder(String... params) {
        String ip = AppSession.getInstance().getHost();
        String domain = AppSession.getInstance().getDomain();
        String auth = this.activity.requestHelper.getCreateFolderCommand();
        String becp = UrlUtils.joinQuery(
                new String[]{
                        "path=" + this.activity.newPath,
                        "share=" + this.activity.rootFolder
                    });
        return this.activity.requestHelper.sendRequest(ip, domain, auth, becp);
    }

    protected void handleCreateNamedFolderResult(String result) {
        String errMsg = this.activity.parseErrorMessage(result);
        if (errMsg.equals("OK")) {
            // subPath must be updated before enqueueFiles so the upload targets the new folder.
            this.activity.subPath = this.activity.newPath;
            this.activity.dialogHelper.enqueueFiles(this.activity.selectedItems, this.activity.rootFolder, this.activity.subPath);
            this.activity.dialogHelper.startNextUpload();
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
        return requestCreateNamedFolder(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleCreateNamedFolderResult(result);
    }
}
