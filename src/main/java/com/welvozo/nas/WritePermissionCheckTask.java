/*
 * Asks the server in the background whether the current user has rw permission on the share named
 * by params[0], and opens the upload screen only when the reply grants access. doInBackground
 * calls checkWrite, and onPostExecute passes the reply to onWriteChecked. An empty reply does
 * nothing.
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
class WritePermissionCheckTask extends AsyncTask<String, Void, String> {
	final FileBrowserFragment owner;
	WritePermissionCheckTask(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
 
    FileApi client = new FileApi();
    /**
     * Session values are captured when the task is constructed; the user name fills both uname and
     * whoami.
     */
    String account = AppSession.getInstance().getAccount();
    String token = AppSession.getInstance().getToken();
    String userName = AppSession.getInstance().getUserName();
    boolean granted = false;

    String checkWrite(String sharedName) {
    	
        // The four key=value pairs are joined by UrlUtils.joinQuery into the request body, for
        // example with sname=photos for a share called photos.
        String data = UrlUtils.joinQuery("uname=" + userName,
                                         "sname=" + sharedName,
                                         "permission=rw",
                                         "whoami=" + userName);
        return client.post(account, token, client.getUserPermissionPath(), data);
    }

    protected void onWriteChecked(String result) {
        if (!result.equals("")) {
            // The decision is kept in the granted field as well as used right away.
            granted = JsonParser.canAccess(result);
            if (granted) {
                Intent intent = new Intent(owner.getActivity(), UploadActivity.class);
                owner.getParentFragment().startActivityForResult(intent, 0);
            } else {
                owner.showToast(owner.getString(R.string.access_deny));
            }
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return checkWrite(params[0]);
    }
    
    @Override
    protected void onPostExecute(String result) {
    	onWriteChecked(result);
    }
}
