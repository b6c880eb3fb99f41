/*
 * Asks the server in the background whether the session user has read-write permission on a share.
 * If allowed, it finishes the folder picker with the current selection; if not, it shows an
 * access-denied toast.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.net.FileApi;
import com.welvozo.util.AppSession;
import com.welvozo.util.JsonParser;
import com.welvozo.util.UrlUtils;
import com.zyxel.zCloud.R;

class CheckShareAccessTask extends AsyncTask<String, Void, String> {

    final SelectToFolderActivity activity;
    FileApi api = new FileApi();
    /**
     * These field initializers run when the task is constructed, so the session values are
     * captured then, not when doInBackground runs.
     */
    String sessionUser = AppSession.getInstance().getSessionUser();
    String sessionKey = AppSession.getInstance().getSessionKey();
    String username = AppSession.getInstance().getUserName();
    boolean canAccess = false;

    CheckShareAccessTask(SelectToFolderActivity activity){
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... param) {
        // param[0] is the share name, and the session user name fills both uname and whoami.
        String share = param[0];
        String url = api.getUserPermissionPath();
        String data = UrlUtils.joinQuery("uname=" + username,
                "sname=" + share,
                "permission=" + "rw",
                "whoami=" + username);
        return api.post(sessionUser, sessionKey, url, data);
    }

    @Override
    protected void onPostExecute(String result) {
        // An empty response ends the task silently: there is no result and no toast, and the
        // picker stays open.
        if(result.equals(""))
            return;

        canAccess = JsonParser.canAccess(result);

        if(canAccess) {
            activity.returnSelection(SelectToFolderActivity.browseState.share,SelectToFolderActivity.browseState.path);
            activity.finish();
        }else{
            activity.showToast(activity.getString(R.string.access_deny));
        }
    }
}
