/*
 * Asks the device, on a worker thread, what privilege the logged-in user has on one share, then on
 * the UI thread opens the upload screen or shows an access-denied toast. An empty reply ends the
 * task with nothing shown.
 */
package com.welvozo.nas;

import android.content.Intent;
import android.os.AsyncTask;

import com.welvozo.net.FileApi;
import com.welvozo.util.AppSession;
import com.welvozo.util.JsonParser;
import com.welvozo.util.UrlUtils;
import com.zyxel.zCloud.R;

class CheckSharePermissionTask
		extends AsyncTask<String, Boolean, String> {

	final ItemListFragment fragment;
	FileApi apiClient = new FileApi();
	/**
	 * Host and token are captured when the task is constructed, not when it runs.
	 */
	String host = AppSession.getInstance().getHost();
	String session = AppSession.getInstance().getToken();

	CheckSharePermissionTask(ItemListFragment fragment) {
		this.fragment = fragment;
	}

	protected String querySharePermission(String... args) {
		// execute must be given the share name as its first argument.
		String share = args[0];
		if (!isQuotableArgument(share)) {
			return "";
		}
		String cmd = "configure terminal ip smb show share permission user \""
				+ share + "\"";
		return apiClient.post(host, session, apiClient.getZyshPath(),
				UrlUtils.joinQuery("c0=" + cmd));
	}

	/**
	 * A null name, or one holding a double quote or a line break, could end the quoted argument or
	 * split the one-line command, so such names yield an empty reply.
	 */
	static boolean isQuotableArgument(String value) {
		return value != null && value.indexOf('"') < 0
				&& value.indexOf('\r') < 0 && value.indexOf('\n') < 0;
	}

	protected void handleSharePermissionResult(String result) {
		if (!result.equals("")) {
			String privilege = JsonParser.getPrivilege(result,
					AppSession.getInstance().getUsername());
			// "full" and "unset" both allow upload; the activity is started from the parent
			// fragment with request code 0, so the result returns there.
			if (privilege.equals("full") || privilege.equals("unset")) {
				Intent intent = new Intent(fragment.getActivity(),
						UploadMediaActivity.class);
				intent.putExtra("source_type", ItemListFragment.sourceType);
				intent.putStringArrayListExtra("path", fragment.pathStack);
				fragment.getParentFragment().startActivityForResult(intent, 0);
			} else {
				fragment.showToast(fragment.getString(R.string.access_deny));
			}
		}
	}

	@Override
	protected String doInBackground(String... params) {
		return querySharePermission(params);
	}

	@Override
	protected void onPostExecute(String result) {
		handleSharePermissionResult(result);
	}

}
