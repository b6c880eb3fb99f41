/*
 * Lists the target folder on the device. The selected items, together with the names found there,
 * then go to dialogHelper's duplicate check before they are queued. params must be share, sub-path
 * and username in that order, as OpenFolderDialogListener passes them.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.util.AppSession;
import com.welvozo.util.UrlUtils;

class FileListLoadTask extends AsyncTask<String, Void, String> {
    final UploadMediaActivity activity;

    FileListLoadTask(UploadMediaActivity uploadMediaActivity) {
        this.activity = uploadMediaActivity;
    }

    protected String requestFileList(String... params) {
        String sharePath = params[0];
        String subPath = params[1];
        String username = params[2];
        String serverUrl = AppSession.getInstance().getHost();
        String domain = AppSession.getInstance().getDomain();
        String auth = this.activity.requestHelper.getListFilesCommand();
        String becp = UrlUtils.joinQuery(
                "share=" + sharePath,
                "path=" + subPath,
                "view=grid",
                "whoami=" + username
        );
        return this.activity.requestHelper.sendRequest(serverUrl, domain, auth, becp);
    }

    protected void handleFileListResult(String result) {
        // Clearing first stops names from an earlier listing reaching the check. An empty reply
        // skips parseFileList, so the check receives an empty textFileNames.
        this.activity.textFileNames.clear();
        if (!result.equals("")) {
            this.activity.parseFileList(result);
        }
        this.activity.setUploadResult();
        this.activity.dialogHelper.checkDuplicatesAndEnqueue(
                this.activity.selectedItems,
                this.activity.rootFolder,
                this.activity.subPath,
                this.activity.textFileNames);
    }

    @Override
    protected String doInBackground(String... params) {
        return requestFileList(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleFileListResult(result);
    }
}
