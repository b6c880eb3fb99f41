/*
 * Creates the folders named in the fragment's comma-separated fromFolder list one at a time, and
 * each task starts the next one from onPostExecute. A name clash hands off to RenameFolderTask,
 * which moves the existing folder aside and starts a fresh CreateFolderTask2 for the same name.
 * The static activeUploads counter, shared with the rename tasks, supplies the rename suffix and
 * caps the retries at 100; it is reset once a create step moves on. When the list is exhausted,
 * the whole list is recorded locally and a sync is triggered.
 */
package com.welvozo.nas;

import android.os.AsyncTask;
import android.util.Log;

import com.welvozo.util.AppSession;
import com.welvozo.util.UrlUtils;

/**
 * Creates a folder on the NAS share, renaming an existing folder of the same name
 */
class CreateFolderTask2 extends AsyncTask<String, Double, String> {

    final InstantUploadSettingsFragment activity;
    String share = "";              // share name like Public
    String basePath = "";           // base path in share like /Public/Documents/...
    String targetType = "";
    String folderName = "";         // folder name created in base path
    String name = "";

    /**
     * Number of the list entry to create after this one; the list is finished when it equals the
     * entry count.
     */
    int index = 0;

    public CreateFolderTask2(InstantUploadSettingsFragment fragment,
                             String aShare,
                             String aBasePath,
                             String aTargetType,
                             String aFolderName,
                             String aName,
                             int aIndex) {

        activity = fragment;
        share = aShare;
        basePath = aBasePath;
        targetType = aTargetType;
        folderName = aFolderName;
        name = aName;
        index = aIndex;
    }

    @Override
    protected String doInBackground(String... params) {

        // The folder created is basePath/name; for example "/Public" and "DCIM" give
        // "/Public/DCIM".
        String path = basePath + "/" + name;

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

        if (errMsg.equals("OK")) {
            // process next path in folder name list

            activity.ensureLocalFolder(AppSession.getInstance().getDeviceId(), folderName);

            // With fromFolder "A,B,C" there are three entries. A task with index 1 starts one for
            // "B" with index 2, that one starts "C" with index 3, and index 3 equals the length,
            // so the list is saved and a sync runs.
            String[] folders = activity.fromFolder.split(",");
            if (index == folders.length) {
                activity.insertLocalFolder(activity.fromFolder, 0);

                activity.syncAfterSettingsChanged();
            } else {
                CreateFolderTask2 task = new CreateFolderTask2(
                        activity,
                        activity.shareName,
                        activity.sharePath,
                        "folder",
                        folders[index],
                        folders[index],
                        index + 1);
                task.execute();

                index++;
            }

            // Resets the rename suffix counter so the next clash starts numbering again from 1.
            InstantUploadSettingsFragment.activeUploads = 0;

        } else if (errMsg.equals("A folder with that name already exists!")) {
            // if folder already exists rename it to <folder name>_<no.>
            if (InstantUploadSettingsFragment.activeUploads < 100) {

                // Incremented before the rename, and the rename task reads the counter in its
                // background step, so the first clash renames name to name_1, for example "DCIM"
                // to "DCIM_1".
                InstantUploadSettingsFragment.activeUploads++;
                String oldPath = basePath + "/" + name;

                RenameFolderTask task = new RenameFolderTask(
                        activity,
                        share,
                        basePath,
                        "folder",
                        folderName,
                        oldPath,
                        index);

                task.execute();

            } else {
                // After 100 renames the create is abandoned: only the local record for this folder
                // is written, and no next entry is started.
                activity.insertLocalFolder(folderName, 0);
            }

        } else {
            // Any other error still records the folder locally and continues with the next entry,
            // so one failure does not stop the list.
            Log.d("CREATE FOLDER FAILED", errMsg);

            activity.ensureLocalFolder(AppSession.getInstance().getDeviceId(), folderName);

            String[] folders = activity.fromFolder.split(",");
            if (index == folders.length) {
                activity.insertLocalFolder(activity.fromFolder, 0);

                activity.syncAfterSettingsChanged();
            } else {
                CreateFolderTask2 task = new CreateFolderTask2(
                        activity,
                        activity.shareName,
                        activity.sharePath,
                        "folder",
                        folders[index],
                        folders[index],
                        index + 1);
                task.execute();

                index++;
            }

            InstantUploadSettingsFragment.activeUploads = 0;
        }
    }
}
