package com.welvozo.nas;

import android.content.Intent;
import android.os.AsyncTask;

import com.welvozo.net.FileApi;
import com.welvozo.util.AppSession;
import com.welvozo.util.JsonParser;
import com.welvozo.util.UrlUtils;
import com.zyxel.zCloud.R;

class PermissionCheckTask2 extends AsyncTask {
	PermissionCheckTask2(BrowserFragment paramBrowserFragment) {
		this.fragment = paramBrowserFragment;
	}

	FileApi requestSender = new FileApi();
	String host = AppSession.getInstance().getHost();
	String token = AppSession.getInstance().getToken();
	String userName = AppSession.getInstance().getUserName();
	boolean hasPermission = false;

	final BrowserFragment fragment;


	protected String checkPermission(String... arrayOfString) {
		String shareNameToCheck = arrayOfString[0];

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
		if (!permissionValue.equals("")) {
			this.hasPermission = JsonParser.canAccess(permissionValue);
			if (this.hasPermission) {
				Intent localIntent = new Intent(
						this.fragment.getActivity(),
						UploadActivity.class);
				this.fragment.getParentFragment().startActivityForResult(
						localIntent, 0);
			} else {
				this.fragment.showToast(this.fragment
						.getString(R.string.access_deny));
			}

		}
	}

	@Override
	protected Object doInBackground(Object[] paramArrayOfObject) {
		return checkPermission((String[]) paramArrayOfObject);
	}

	@Override
	protected void onPostExecute(Object paramObject) {
		onPermissionResult((String) paramObject);
	}

}
