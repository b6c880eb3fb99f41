/*
 * Walks the fragment's comma-separated fromFolder list and creates each folder as the session user
 * through the folder-task request, one task per entry, each chained from onPostExecute. It follows
 * the same steps as CreateFolderTask2, but it is paired with RenameFolderWithUserTask and treats
 * error code "1" as the clash case. The static activeUploads counter is shared with the rename
 * tasks: it is the suffix used to move an existing folder aside and the retry limit of 100.
 * Finishing the list records it locally and calls syncAfterSettingsChanged.
 */
package com.welvozo.nas;

import android.os.AsyncTask;
import android.util.Log;

import com.welvozo.util.AppSession;
import com.welvozo.util.UrlUtils;

/**
 * Creates a folder on the NAS share on behalf of the user
 */
class CreateFolderWithUserTask extends AsyncTask<String, Double, String> {

    final InstantUploadSettingsFragment activity;
    String share = "";
    String basePath = "";
    String targetType = "";
    String folderName = "";
    String name = "";
    String username = "";

    /**
     * Position of the next list entry; it equals the entry count once every entry has been
     * attempted.
     */
    int index = 0;

    public CreateFolderWithUserTask(InstantUploadSettingsFragment fragment,
                                    String aShare,
                                    String aBasePath,
                                    String aTargetType,
                                    String aFolderName,
                                    String aName,
                                    int aIndex,
                                    String aUsername) {

        activity = fragment;
        share = aShare;
        basePath = aBasePath;
        targetType = aTargetType;
        folderName = aFolderName;
        name = aName;
        index = aIndex;
        username = aUsername;
    }

    @Override
    protected String doInBackground(String... params) {

        // Sent as the path parameter; the username field supplies both username and whoami in the
        // query.
        String path = basePath + "/" + name;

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
            // process next path in folder name list
            activity.ensureLocalFolder(AppSession.getInstance().getDeviceId(), folderName);

            // Each step re-reads and re-splits fromFolder, so a change mid-chain would shift which
            // entry index points at. With "Photos,Videos", a task at index 1 starts "Videos" at
            // index 2, and index 2 ends the chain.
            String[] folders = activity.fromFolder.split(",");
            if (index == folders.length) {
                activity.insertLocalFolder(activity.fromFolder, 0);

                activity.syncAfterSettingsChanged();

            } else {
                // Follow-up tasks take the username from the session again rather than reusing
                // this task's field.
                CreateFolderWithUserTask task = new CreateFolderWithUserTask(
                        activity,
                        activity.shareName,
                        activity.sharePath,
                        "folder",
                        folders[index],
                        folders[index],
                        index + 1,
                        AppSession.getInstance().getUsername());
                task.execute();

                index++;
            }

            // Clears the rename counter after a successful step so later clashes number from 1
            // again.
            InstantUploadSettingsFragment.activeUploads = 0;

        } else if (GlobalStateApplication.getErrorCode(errMsg).equals("1")) {
            // if folder already exists rename it to <folder name>_<no.>
            if (InstantUploadSettingsFragment.activeUploads < 100) {

                // The counter is raised first and read by the rename task in its background step,
                // so a clash on "Camera" renames the existing folder to "Camera_1", then to
                // "Camera_2" if that also clashes.
                InstantUploadSettingsFragment.activeUploads++;
                String oldPath = basePath + "/" + name;

                RenameFolderWithUserTask task = new RenameFolderWithUserTask(
                        activity,
                        share,
                        basePath,
                        folderName,
                        oldPath,
                        index,
                        AppSession.getInstance().getUsername());
                task.execute();

            } else {
                // Past 100 attempts only the local record is written and the chain stops here.
                activity.insertLocalFolder(folderName, 0);
            }

        } else {
            // Other errors are logged, but the folder is still recorded locally and the next entry
            // proceeds.
            Log.d("CREATE FOLDER FAILED", errMsg);

            activity.ensureLocalFolder(AppSession.getInstance().getDeviceId(), folderName);

            String[] folders = activity.fromFolder.split(",");
            if (index == folders.length) {
                activity.insertLocalFolder(activity.fromFolder, 0);
                activity.syncAfterSettingsChanged();
            } else {
                CreateFolderWithUserTask task = new CreateFolderWithUserTask(
                        activity,
                        activity.shareName,
                        activity.sharePath,
                        "folder",
                        folders[index],
                        folders[index],
                        index + 1,
                        AppSession.getInstance().getUsername());
                task.execute();

                index++;
            }

            InstantUploadSettingsFragment.activeUploads = 0;
        }
    }
}
