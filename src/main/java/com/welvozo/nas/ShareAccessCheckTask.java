/*
 * Asks the device whether the session's user has read-write access to a share, then opens the
 * upload screen or shows an access denied toast. Host, token and user name are read from
 * AppSession when the task is built. doInBackground posts the request, and onPostExecute parses
 * the reply with JsonParser.canAccess.
 */
package com.welvozo.nas;

import android.content.Intent;
import android.os.AsyncTask;

import com.welvozo.net.FileApi;
import com.welvozo.util.AppSession;
import com.welvozo.util.JsonParser;
import com.welvozo.util.UrlUtils;
import com.zyxel.zCloud.R;

class ShareAccessCheckTask extends AsyncTask<String, Void, String> {
	FileApi client = new FileApi();
	String host = AppSession.getInstance().getHost();
	String session = AppSession.getInstance().getToken();
	boolean allowed = false;
	/**
	 * The same session user name fills both the uname and the whoami fields of the request.
	 */
	String user = AppSession.getInstance().getUserName();
	final NasFileBrowser fragment;

	ShareAccessCheckTask(NasFileBrowser nas) {
		fragment = nas;
	}

	@Override
	protected String doInBackground(String... params) {
		String path = client.getUserPermissionPath();
		// The share name is the first execute argument; calling execute without one throws
		// ArrayIndexOutOfBoundsException.
		String shareName = params[0];
		String body = UrlUtils.joinQuery("uname=" + user,
				"sname=" + shareName, "permission=rw", "whoami=" + user);
		String result = client.post(host, session, path, body);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// An empty reply ends the task without feedback to the user.
		if (result.equals(""))
			return;

		allowed = JsonParser.canAccess(result);
		if (allowed) {
			Intent intent = new Intent(fragment.getActivity(),
					UploadMediaActivity.class);
			intent.putExtra("source_type", NasFileBrowser.sourceType);
			intent.putStringArrayListExtra("path", fragment.folderPath);
			// Started from the parent fragment with request code 0, so that fragment handles the
			// result.
			fragment.getParentFragment().startActivityForResult(intent, 0);
		} else {
			fragment.showToast(fragment.getString(R.string.access_deny));
		}
	}
}
