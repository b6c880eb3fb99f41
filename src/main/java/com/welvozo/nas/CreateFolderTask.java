/*
 * Creates a folder on the server in the background. On success it makes the folder the picker's
 * selection and closes the picker; otherwise it maps the server error code to a message and shows
 * it.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.util.AppSession;
import com.welvozo.util.UrlUtils;
import com.zyxel.zCloud.R;

class CreateFolderTask extends AsyncTask<String, Void, String> {

    final SelectToFolderActivity activity;
    String username;

    public CreateFolderTask(SelectToFolderActivity activity, String username) {
        this.activity = activity;
        this.username = username;
    }

    @Override
    protected String doInBackground(String... param) {
        String sessionUser = AppSession.getInstance().getSessionUser();
        String sessionKey = AppSession.getInstance().getSessionKey();
        String url = activity.appStore.getCreatePath();
        // The path is the folderPath set by the confirm listener, and the given username is sent
        // both as username and as whoami.
        String data = UrlUtils.joinQuery("action=create",
                "path=" + activity.folderPath,
                "share=" + activity.browseState.share,
                "username=" + this.username,
                "whoami=" + this.username);
        return activity.appStore.sendRequest(sessionUser, sessionKey, url, data);
    }

    @Override
    protected void onPostExecute(String result) {
        String msg = activity.parseErrorMessage(result);
        if(msg.equals("OK")){
            // The new folder becomes the browse state before that state is returned as the
            // selection.
            activity.browseState.path = activity.folderPath;
            activity.browseState.view = activity.folderTitle;
            activity.returnSelection(SelectToFolderActivity.browseState.share,SelectToFolderActivity.browseState.path);
            activity.finish();
        }else{
            String errorMsg;
            msg = GlobalStateApplication.getErrorCode(msg);
            // Code "1" gives the folder-exists message, "5" the general create error, and any
            // other code create_failed.
            if(msg.equals("1")){
                errorMsg = activity.getString(R.string.error_create_folder_exist);
            }else if(msg.equals("5")){
                errorMsg = activity.getString(R.string.error_create);
            }else{
                errorMsg = activity.getString(R.string.create_failed);
            }
            activity.showCreateError(errorMsg);
        }
    }
}
