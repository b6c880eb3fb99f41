/*
 * Creates the upload target folder on the server in the background, then either queues the
 * selected files into it and closes the activity, or reports the failure. doInBackground sends a
 * request built from the activity's newPath and rootFolder, and onPostExecute hands the reply to
 * onCreateResult on the UI thread.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.zyxel.zCloud.R;

/**
 * Asks the server to create a new folder and finishes the activity when
 * the folder was created.
 */
class UploadCreateFolderTask extends AsyncTask {

    final UploadMediaActivity activity;
    String username;

    public UploadCreateFolderTask(UploadMediaActivity activity, String username) {
        this.activity = activity;
        this.username = username;
    }

    /**
     * Arguments are ignored. The server address and port come from AppSession and the device id
     * from the activity's requestHelper, with username sent as both username and whoami.
     */
    protected String createFolderRequest(String... params) {
        String data;
        String ip = com.welvozo.util.AppSession.getInstance().getIp();
        String port = com.welvozo.util.AppSession.getInstance().getPort();
        String deviceId = activity.requestHelper.getDeviceId();
        // request to create the folder at the new path
        String format = com.welvozo.util.UrlUtils.joinQuery(
                "action=create",
                "path=" + activity.newPath,
                "share=" + activity.rootFolder,
                "username=" + username,
                "whoami=" + username
        );
        data = activity.requestHelper.sendRequest(ip, port, deviceId, format);
        return data;
    }

    protected void onCreateResult(String result) {
        String response = activity.parseErrorMessage(result);
        if (response.equals("OK")) {
            // subPath must be set before enqueueFiles, which receives it as the destination under
            // rootFolder.
            activity.subPath = activity.newPath;
            activity.dialogHelper.enqueueFiles(activity.selectedItems, activity.rootFolder, activity.subPath);
            activity.dialogHelper.startNextUpload();
            activity.setUploadResult();
            activity.finish();
        } else {

            // Code 1 means the folder exists and gets its own handler; code 5 and any other code
            // show a generic error dialog with different messages.
            String errorCode = GlobalStateApplication.getAfterLastColon(response);
            if (errorCode.equals("1")) {
                // a folder with this name already exists
                String errorMessage = activity.getString(R.string.error_create_folder_exist);
                activity.showFolderExistsError(errorMessage);
            } else if (errorCode.equals("5")) {
                String errorMessage = activity.getString(R.string.error_create);
                activity.showErrorDialog(errorMessage);
            } else {
                String errorMessage = activity.getString(R.string.create_failed);
                activity.showErrorDialog(errorMessage);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return createFolderRequest();
    }

    @Override
    protected void onPostExecute(Object result) {
        onCreateResult((String) result);
    }

}
