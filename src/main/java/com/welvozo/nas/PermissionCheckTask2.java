/*
 * Asks the server whether the session user has read-write permission on one share and opens
 * UploadActivity if so. The share name is the first execute argument; host, token and user name
 * are read from AppSession when the task is constructed. On the UI thread an empty response does
 * nothing, a granting response starts the upload screen through the parent fragment, and any other
 * response shows an access-denied toast.
 */
package com.welvozo.nas;

import android.content.Intent;
import android.os.AsyncTask;

import com.welvozo.net.FileApi;
import com.welvozo.util.AppSession;
import com.welvozo.util.JsonParser;
import com.welvozo.util.UrlUtils;
import com.zyxel.zCloud.R;

class PermissionCheckTask2 extends AsyncTask {
	PermissionCheckTask2(BrowserFragment fragment) {
		this.fragment = fragment;
	}

	FileApi requestSender = new FileApi();
	/**
	 * Captured at construction, so a task built before a login or token change keeps the old
	 * values.
	 */
	String host = AppSession.getInstance().getHost();
	String token = AppSession.getInstance().getToken();
	String userName = AppSession.getInstance().getUserName();
	boolean hasPermission = false;

	final BrowserFragment fragment;


	protected String checkPermission(String... shareNames) {
		// At least one argument is required; with none this throws ArrayIndexOutOfBoundsException,
		// and extra arguments are ignored.
		String shareNameToCheck = shareNames[0];

		return requestSender.post(
				this.host,
				this.token,
				this.requestSender.getUserPermissionPath(),
				UrlUtils.joinQuery(
						"uname=" + this.userName,
						"sname=" + shareNameToCheck,
						"permission=" + "rw",
						"whoami=" + this.userName));
	}

	protected void onPermissionResult(String permissionValue) {
		// An empty response produces neither the upload screen nor a toast.
		if (!permissionValue.equals("")) {
			this.hasPermission = JsonParser.canAccess(permissionValue);
			if (this.hasPermission) {
				Intent intent = new Intent(
						this.fragment.getActivity(),
						UploadActivity.class);
				// Started from the parent fragment so the result, with request code 0, arrives in
				// the parent's onActivityResult.
				this.fragment.getParentFragment().startActivityForResult(
						intent, 0);
			} else {
				this.fragment.showToast(this.fragment
						.getString(R.string.access_deny));
			}

		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return checkPermission((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onPermissionResult((String) result);
	}

}
