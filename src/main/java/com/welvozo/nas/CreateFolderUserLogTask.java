/*
 * Asks the device to create one folder as the given user in the background and only logs whether
 * it worked. The request goes to the helper's folder-task path with action=create.
 */
package com.welvozo.nas;

import android.os.AsyncTask;
import android.util.Log;

import com.welvozo.util.AppSession;
import com.welvozo.util.UrlUtils;

/**
 * Creates a folder on the NAS share on behalf of the user and logs the result
 */
class CreateFolderUserLogTask extends AsyncTask<String, Double, String> {

    final InstantUploadSettingsFragment activity;

    CreateFolderUserLogTask(InstantUploadSettingsFragment fragment) {

        activity = fragment;
    }

    @Override
    protected String doInBackground(String... params) {
        // Expects params as path, share and username; the same username is sent as both username
        // and whoami.
        String path = params[0];
        String share = params[1];
        String username = params[2];

        String hostUrl = AppSession.getInstance().getHostUrl();
        String token = AppSession.getInstance().getToken();
        String urlPath = activity.helper.getFolderTaskPath();
        String urlQuery = UrlUtils.joinQuery(
                "action=create",
                "path=" + path,
                "share=" + share,
                "username=" + username,
                "whoami=" + username
        );

        return activity.helper.sendRequest(hostUrl, token, urlPath, urlQuery);
    }

    @Override
    protected void onPostExecute(String result) {

        String errMsg = activity.parseErrorMessage(result);

        if (errMsg.equals("OK")) {
            Log.d("CREATE FOLDER SUCCES", errMsg);
        } else if (GlobalStateApplication.getErrorCode(errMsg).equals("1")) {
            Log.d("CREATE FOLDER SUCCES", errMsg);
        } else {
            Log.d("CREATE FOLDER FAILED", errMsg);
        }
    }
}
