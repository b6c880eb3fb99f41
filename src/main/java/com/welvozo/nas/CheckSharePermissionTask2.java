/*
 * Checks a user's share permission on the device in the background, then either opens the upload
 * screen or shows an access denied toast. Host and token are read from AppSession when the task is
 * built, not when it runs. doInBackground sends a quoted configure command naming the user.
 * onPostExecute reads the privilege for the session's user from the reply.
 */
package com.welvozo.nas;

import android.content.Intent;
import android.os.AsyncTask;

import com.welvozo.net.FileApi;
import com.welvozo.util.AppSession;
import com.welvozo.util.JsonParser;
import com.welvozo.util.UrlUtils;
import com.zyxel.zCloud.R;

class CheckSharePermissionTask2 extends AsyncTask<String, Void, String> {
	FileApi client = new FileApi();
	/**
	 * These initializers run when the task object is created, so a later session change does not
	 * affect this task.
	 */
	String host = AppSession.getInstance().getHost();
	String session = AppSession.getInstance().getToken();
	final NasFileBrowser fragment;

	CheckSharePermissionTask2(NasFileBrowser browser) {
		fragment = browser;
	}

	@Override
	protected String doInBackground(String... params) {
		String path = client.getZyshPath();
		String user = params[0];
		// If the name cannot be quoted, the task returns an empty string, which onPostExecute
		// treats as nothing to do.
		if (!CheckSharePermissionTask.isQuotableArgument(user))
			return "";
		String command = "c0=configure terminal ip smb show share permission user \""
				+ user + "\"";
		String body = UrlUtils.joinQuery(command);
		String result = client.post(host, session, path, body);

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// An empty result ends the task silently, with no toast and no upload screen.
		if (result.equals(""))
			return;

		String ret = JsonParser.getPrivilege(result, AppSession.getInstance().getUserName());

		// Both "full" and "unset" allow upload. The activity is started from the parent fragment
		// with request code 0, so that fragment receives the result.
		if (ret.equals("full") || ret.equals("unset")) {
			Intent intent = new Intent(fragment.getActivity(),
					UploadMediaActivity.class);
			intent.putExtra("source_type", NasFileBrowser.sourceType);
			intent.putStringArrayListExtra("path", fragment.folderPath);
			fragment.getParentFragment().startActivityForResult(intent, 0);
		} else {
			fragment.showToast(fragment.getString(R.string.access_deny));
		}
	}
}
