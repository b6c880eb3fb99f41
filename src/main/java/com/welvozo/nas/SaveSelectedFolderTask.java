/*
 * Sends the chosen path and share to the server in the background. On an "OK" reply the folder
 * becomes the picker's selection and the picker closes.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.util.AppSession;
import com.welvozo.util.UrlUtils;

class SaveSelectedFolderTask extends AsyncTask<String, Void, String> {

    final SelectToFolderActivity activity;

    SaveSelectedFolderTask(SelectToFolderActivity activity){
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... param) {
        String sessionUser = AppSession.getInstance().getSessionUser();
        String sessionKey = AppSession.getInstance().getSessionKey();
        String url = activity.appStore.getRootPath();
        // folderPath must already be set; the create-folder confirm listener sets it before
        // starting this task.
        String data = UrlUtils.joinQuery("path=" + activity.folderPath,
                "share=" + activity.browseState.share);
        return activity.appStore.sendRequest(sessionUser, sessionKey, url, data);
    }

    @Override
    protected void onPostExecute(String result) {
        // Unlike CreateFolderTask, a failure shows the parsed message as it is, with no error-code
        // mapping.
        String msg = activity.parseErrorMessage(result);
        if(msg.equals("OK")){
            activity.browseState.path = activity.folderPath;
            activity.browseState.view = activity.folderTitle;
            activity.returnSelection(SelectToFolderActivity.browseState.share,SelectToFolderActivity.browseState.path);
            activity.finish();
        }else{
            activity.showCreateError(msg);
        }
    }
}
