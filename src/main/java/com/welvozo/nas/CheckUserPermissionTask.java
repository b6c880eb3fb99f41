/*
 * Runs a share-permission query for a user on the device in the background. It then reads the
 * privilege the reply gives the session's user name and either returns the picker's selection or
 * shows access denied.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.net.FileApi;
import com.welvozo.util.AppSession;
import com.welvozo.util.JsonParser;
import com.welvozo.util.UrlUtils;
import com.zyxel.zCloud.R;

class CheckUserPermissionTask extends AsyncTask<String, Void, String> {

    final SelectToFolderActivity activity;
    FileApi api = new FileApi();
    String sessionUser = AppSession.getInstance().getSessionUser();
    String sessionKey = AppSession.getInstance().getSessionKey();

    CheckUserPermissionTask(SelectToFolderActivity activity){
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... param) {
        String user = param[0];
        // A name that fails the quoting check yields "", which onPostExecute treats as no answer
        // and ignores.
        if (!CheckSharePermissionTask.isQuotableArgument(user))
            return "";
        // The user name is wrapped in double quotes inside the command string, which is why it
        // must pass the quoting check first.
        String command = "configure terminal ip smb show share permission user"+" \""+user+"\"";
        String url = api.getZyshPath();
        String data = UrlUtils.joinQuery("c0="+command);
        return api.post(sessionUser, sessionKey, url, data);
    }

    @Override
    protected void onPostExecute(String result) {
        if(result.equals(""))
            return;
        String privilege = JsonParser.getPrivilege(result, AppSession.getInstance().getUserName());
        // Only "full" or "unset" lets the selection through; any other privilege string shows the
        // access-denied toast.
        if(privilege.equals("full") || privilege.equals("unset")){
            activity.returnSelection(SelectToFolderActivity.browseState.share,SelectToFolderActivity.browseState.path);
            activity.finish();
        }else{
            activity.showToast(activity.getString(R.string.access_deny));
        }
    }
}
