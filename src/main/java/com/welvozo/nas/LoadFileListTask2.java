/*
 * Fetches the listing of the chosen target folder in grid view and fills the activity's
 * pendingFiles from it. It then hands the selected items to the upload manager, which checks them
 * for duplicates and queues them.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.util.AppSession;
import com.welvozo.util.UrlUtils;

/**
 * Lists the target folder and then starts the upload
 */
class LoadFileListTask2 extends AsyncTask<String, Double, String> {

    final UploadActivity activity;

    LoadFileListTask2(UploadActivity fragment) {
        activity = fragment;
    }

    @Override
    protected String doInBackground(String... params) {

        // Expects params as share, path and whoami, in that order.
        String share = params[0];
        String path = params[1];
        String whoami = params[2];

        String hostUrl = AppSession.getInstance().getHostUrl();
        String token = AppSession.getInstance().getToken();
        String urlPath = activity.appStore.getFileListPath();
        String urlQuery = UrlUtils.joinQuery(
                "share=" + share,
                "path=" + path,
                "view=grid",
                "whoami=" + whoami
        );

        return activity.appStore.sendRequest(hostUrl, token, urlPath, urlQuery);
    }

    @Override
    protected void onPostExecute(String result) {

        // Cleared first so names from an earlier listing never reach the duplicate check. An empty
        // reply leaves the list empty, and the upload still proceeds.
        activity.pendingFiles.clear();
        if (!result.equals("")) {
            activity.parseFileList(result);
        }

        activity.setUploadResult();
        activity.uploadManager.checkDuplicatesAndEnqueue(activity.selectedItems, activity.currentPath, activity.currentName, activity.pendingFiles);
    }
}
