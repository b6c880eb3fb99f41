/*
 * Creates one folder on the device share in the background and only logs the outcome; it changes
 * no fragment state. The request path and the sending both come from the fragment's helper.
 */
package com.welvozo.nas;

import android.os.AsyncTask;
import android.util.Log;

import com.welvozo.util.AppSession;
import com.welvozo.util.UrlUtils;

/**
 * Creates a folder on the NAS share and logs the result
 */
class CreateFolderLogTask extends AsyncTask<String, Double, String> {

    final InstantUploadSettingsFragment activity;

    CreateFolderLogTask(InstantUploadSettingsFragment fragment) {

        activity = fragment;
    }

    @Override
    protected String doInBackground(String... params) {
        // Expects params as path then share; fewer than two arguments throws
        // ArrayIndexOutOfBoundsException.
        String path = params[0];
        String share = params[1];

        String hostUrl = AppSession.getInstance().getHostUrl();
        String token = AppSession.getInstance().getToken();
        String urlPath = activity.helper.getCreateFolderPath();
        String urlQuery = UrlUtils.joinQuery(
                "path=" + path,
                "share=" + share
        );

        return activity.helper.sendRequest(hostUrl, token, urlPath, urlQuery);
    }

    @Override
    protected void onPostExecute(String result) {

        String errMsg = activity.parseErrorMessage(result);

        // An existing folder counts as success, so repeating the request for the same path is
        // logged as a success.
        if (errMsg.equals("OK") || errMsg.equals("A folder with that name already exists!")) {
            Log.d("CREATE FOLDER SUCCES", errMsg);
        } else {
            Log.d("CREATE FOLDER FAILED", errMsg);
        }
    }
}
