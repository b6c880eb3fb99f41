/*
 * Asks the device on a worker thread whether the logged-in user has read-write permission on a
 * share, then on the UI thread opens the upload screen with the current source type and path
 * stack, or shows an access-denied toast. An empty reply shows nothing.
 */
package com.welvozo.nas;

import android.content.Intent;
import android.os.AsyncTask;

import com.welvozo.net.FileApi;
import com.welvozo.util.AppSession;
import com.welvozo.util.JsonParser;
import com.welvozo.util.UrlUtils;
import com.zyxel.zCloud.R;

class CheckUploadPermissionTask
		extends AsyncTask<String, Boolean, String> {

	final ItemListFragment fragment;
	FileApi apiClient = new FileApi();
	String host = AppSession.getInstance().getHost();
	String session = AppSession.getInstance().getToken();
	String username = AppSession.getInstance().getUsername();
	/**
	 * Holds the last decision from JsonParser.canAccess; it stays false until a non-empty reply is
	 * handled.
	 */
	boolean hasPermission = false;

	CheckUploadPermissionTask(ItemListFragment fragment) {
		this.fragment = fragment;
	}

	protected String queryUploadPermission(String... args) {
		String share = args[0];
		// The user name fills both uname and whoami and execute's first argument fills sname; the
		// values are concatenated into the parameters unchanged before joinQuery.
		return apiClient.post(host, session, apiClient.getUserPermissionPath(),
				UrlUtils.joinQuery(
						"uname=" + username,
						"sname=" + share,
						"permission=rw",
						"whoami=" + username
						));
	}

	protected void handleUploadPermissionResult(String result) {
		if (!result.equals("")) {
			hasPermission = JsonParser.canAccess(result);
			if (hasPermission) {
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
		return queryUploadPermission(params);
	}

	@Override
	protected void onPostExecute(String result) {
		handleUploadPermissionResult(result);
	}

}
