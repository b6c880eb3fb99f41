/*
 * Per-user counterpart of RenameFolderTask. It sends a folder-task rename that moves the existing
 * folder at targetPath to oldName plus the current activeUploads number, then restarts
 * CreateFolderWithUserTask for oldName at the same index. Error code "1" is treated as a clash on
 * the new name and retried with the counter raised, up to 100. Any other error is logged, resets
 * the counter and stops the chain.
 */
package com.welvozo.nas;

import android.os.AsyncTask;
import android.util.Log;

import com.welvozo.util.AppSession;
import com.welvozo.util.UrlUtils;

/**
 * Renames an existing folder on behalf of the user after creating the folder failed
 */
class RenameFolderWithUserTask extends AsyncTask<String, Double, String> {

    final InstantUploadSettingsFragment activity;
    String share = "";
    String basePath = "";
    String oldName = "";
    String targetPath = "";
    String newName = "";
    String username = "";

    int index = 0;

    public RenameFolderWithUserTask(InstantUploadSettingsFragment fragment,
                                    String aShare,
                                    String aBasePath,
                                    String anOldName,
                                    String aTargetPath,
                                    int aIndex,
                                    String aUsername) {

        activity = fragment;
        share = aShare;
        basePath = aBasePath;
        oldName = anOldName;
        targetPath = aTargetPath;
        index = aIndex;
        username = aUsername;
    }

    @Override
    protected String doInBackground(String... params) {
        // Computed in the background step, so the suffix is whatever the shared counter holds
        // then; oldName "Camera" with counter 3 gives "Camera_3".
        newName = oldName + "_" + InstantUploadSettingsFragment.activeUploads;
        String newPath = basePath + "/" + newName;

        String hostUrl = AppSession.getInstance().getHostUrl();
        String token = AppSession.getInstance().getToken();
        String urlPath = activity.helper.getFolderTaskPath();
        // target_path carries the new location and path the current one; the same username fills
        // both username and whoami.
        String urlQuery = UrlUtils.joinQuery(
                "action=rename",
                "target_path=" + newPath,
                "path=" + targetPath,
                "share=" + share,
                "username=" + username,
                "whoami=" + username
        );

        return activity.helper.sendRequest(hostUrl, token, urlPath, urlQuery);
    }

    @Override
    protected void onPostExecute(String result) {
        String errMsg = activity.parseErrorMessage(result);

        // Success frees the original name, so creation is retried for it with the same index and
        // the session's username.
        if (errMsg.equals("OK")) {
            // create folder with new name
            CreateFolderWithUserTask task = new CreateFolderWithUserTask(
                    activity,
                    share,
                    basePath,
                    "folder",
                    oldName,
                    oldName,
                    index,
                    AppSession.getInstance().getUsername());
            task.execute();

        } else if (GlobalStateApplication.getErrorCode(errMsg).equals("1")) {
            // if folder already exists rename it to <folder name>_<no.>
            if (InstantUploadSettingsFragment.activeUploads < 100) {

                // The retry targets basePath/oldName, the same folder, with the next suffix; once
                // the counter reaches 100 no task is started.
                InstantUploadSettingsFragment.activeUploads++;
                String oldPath = basePath + "/" + oldName;

                RenameFolderWithUserTask task = new RenameFolderWithUserTask(
                        activity,
                        share,
                        basePath,
                        oldName,
                        oldPath,
                        index,
                        AppSession.getInstance().getUsername());
                task.execute();
            }

        } else {
            // Resetting the counter makes any later clash start numbering from 1.
            Log.d("RENAME FOLDER FAILED", errMsg);

            InstantUploadSettingsFragment.activeUploads = 0;
        }
    }
}
