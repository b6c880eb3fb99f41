/*
 * Looks up in the background the current user's permission on the share named by params[0], and
 * opens the upload screen only for a full or unset privilege. fetchPermission posts a
 * configuration command through FileApi, and onPostExecute passes the reply to handleResult. An
 * empty reply ends the flow without any message.
 */
package com.welvozo.nas;

import android.content.Intent;
import android.os.AsyncTask;

import com.welvozo.net.FileApi;
import com.welvozo.util.AppSession;
import com.welvozo.util.JsonParser;
import com.welvozo.util.UrlUtils;
import com.zyxel.zCloud.R;

@SuppressWarnings("unchecked")
class PermissionCheckTask extends AsyncTask<String, Void, String> {
	final FileBrowserFragment owner;
	PermissionCheckTask(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
    FileApi client = new FileApi();
    /**
     * Account and token are read from AppSession when the task is constructed, not when it runs.
     */
    String account = AppSession.getInstance().getAccount();
    String token = AppSession.getInstance().getToken();

    @Override
    protected String doInBackground(String... params) {
    	return fetchPermission(params);
    }

    protected String fetchPermission(String []params) {
        // A share name rejected by CheckSharePermissionTask.isQuotableArgument is never put into
        // the command; the empty result then makes handleResult do nothing.
        if (!CheckSharePermissionTask.isQuotableArgument(params[0]))
            return "";
        String data = new StringBuilder()
            .append("c0=configure terminal ip smb show share permission user \"")
            .append(params[0])
            .append("\"")
            .toString();
        // The share name goes between the double quotes of the command, which is joined into the
        // request body by UrlUtils.joinQuery.
        return client.post(account, token, client.getZyshPath(), UrlUtils.joinQuery(new String[]{data}));
    }

    @Override
    protected void onPostExecute(String result) {
    	handleResult(result);
    }

    protected void handleResult(String result) {
        // compare permission
        if (!result.equals("")) {

            String permission = JsonParser.getPrivilege(result, AppSession.getInstance().getUserName());
            if (permission.equals("full") || permission.equals("unset")) {
                Intent intent = new Intent(owner.getActivity(), UploadActivity.class);
                owner.getParentFragment().startActivityForResult(intent, 0);
            } else {
                owner.showToast(owner.getString(R.string.access_deny));
            }
        }
    }
}
