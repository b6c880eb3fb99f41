/*
 * Moves an existing folder at oldPath aside to a numbered name and, on success, starts
 * CreateFolderTask2 again for the original name at the same list index. It shares the static
 * activeUploads counter with CreateFolderTask2; the counter is raised before each attempt and
 * forms the suffix. A clash on the new name retries with the next number, up to 100; other
 * failures reset the counter and end the chain.
 */
package com.welvozo.nas;

import android.os.AsyncTask;
import android.util.Log;

import com.welvozo.util.AppSession;
import com.welvozo.util.UrlUtils;

/**
 * Renames an existing folder to <folder name>_<no.> and then creates the folder
 */
class RenameFolderTask extends AsyncTask<String, Double, String> {

    final InstantUploadSettingsFragment activity;
    String share = "";
    String basePath = "";
    String targetType = "";
    String oldPath = "";
    String name = "";
    /**
     * Set in the background step from the counter's value at that moment.
     */
    String newName = "";

    int index = 0;

    public RenameFolderTask(InstantUploadSettingsFragment fragment,
                            String aShare,
                            String aBasePath,
                            String aTargetType,
                            String aName,
                            String anOldPath,
                            int aIndex) {

        activity = fragment;
        share = aShare;
        basePath = aBasePath;
        targetType = aTargetType;
        name = aName;
        oldPath = anOldPath;
        index = aIndex;
    }

    @Override
    protected String doInBackground(String... params) {
        // With name "DCIM" and activeUploads 2, the existing folder moves to basePath/"DCIM_2".
        newName = name + "_" + InstantUploadSettingsFragment.activeUploads;
        String newPath = basePath + "/" + newName;

        String hostUrl = AppSession.getInstance().getHostUrl();
        String token = AppSession.getInstance().getToken();
        String urlPath = activity.helper.getMovePath();
        String urlQuery = UrlUtils.joinQuery(
                "new_path=" + newPath,
                "old_path=" + oldPath,
                "share=" + share,
                "target_type=" + targetType
        );

        return activity.helper.sendRequest(hostUrl, token, urlPath, urlQuery);
    }

    @Override
    protected void onPostExecute(String result) {

        String errMsg = activity.parseErrorMessage(result);

        // On success the original name is free, so the create for it is repeated with the
        // unchanged index, which continues the fromFolder list.
        if (errMsg.equals("OK")) {
            // create folder with new name
            CreateFolderTask2 task = new CreateFolderTask2(
                    activity,
                    share,
                    basePath,
                    "folder",
                    name,
                    name,
                    index);
            task.execute();

        } else if (errMsg.equals("A folder with that name already exists!")) {
            // if folder already exists rename it to <folder name>_<no.>
            if (InstantUploadSettingsFragment.activeUploads < 100) {

                // The retry renames the same basePath/name again, only with the next suffix; at
                // 100 no retry is started and nothing else runs.
                InstantUploadSettingsFragment.activeUploads++;
                String oldPath = basePath + "/" + name;

                RenameFolderTask task = new RenameFolderTask(
                        activity,
                        share,
                        basePath,
                        "folder",
                        name,
                        oldPath,
                        index);

                task.execute();
            }

        } else {
            // Resetting the counter means a later clash numbers from 1 again.
            Log.d("RENAME FOLDER FAILED", errMsg);

            InstantUploadSettingsFragment.activeUploads = 0;
        }
    }
}
