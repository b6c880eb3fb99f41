/*
 * Checks in the background whether the signed-in user has read-write permission on a share, then
 * opens the upload screen or shows an access-denied toast. doInBackground posts the permission
 * query with the first execute argument as the share name, and onPostExecute parses the reply on
 * the main thread. The credentials and user name are read from AppSession when the task is built,
 * so a task built before a session change keeps the old values.
 */
package com.welvozo.nas;

import android.content.Intent;
import android.os.AsyncTask;

import com.welvozo.net.FileApi;
import com.welvozo.util.AppSession;
import com.welvozo.util.JsonParser;
import com.welvozo.util.UrlUtils;
import com.zyxel.zCloud.R;

class AccessCheckTask extends AsyncTask
{
	final MediaListFragment fragment;
	FileApi client;
	String user;
	String password;
	String userName;
	boolean allowed;

	protected String queryAccess(String... params)
	{
		String query = params[0];
		String result = client.post(user, password, client.getUserPermissionPath(),
				UrlUtils.joinQuery("uname="+userName, "sname=" + query, "permission=rw", "whoami="+userName));
		return result;
	}
	
	protected void handleAccessResult(String result)
	{
		// An empty reply leaves the screen as it is, and no toast is shown.
		if(!result.equals(""))
		{
			allowed = JsonParser.canAccess(result);
			if(allowed)
			{
				Intent imagesIntent = new Intent(fragment.getActivity(), UploadMediaActivity.class);
				imagesIntent.putExtra("source_type", MediaListFragment.sourceType);
				imagesIntent.putStringArrayListExtra("path", fragment.pathList);
				fragment.getParentFragment().startActivityForResult(imagesIntent, 0);
			}
			else
				fragment.showToast(fragment.getString(R.string.access_deny));
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return queryAccess((String[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleAccessResult((String)result);
	}

	AccessCheckTask(MediaListFragment mediaListFragment)
	{
		super();
		client = new FileApi();
		user = AppSession.getInstance().getUser();
		password = AppSession.getInstance().getPassword();
		userName = AppSession.getInstance().getUserName();
		allowed = false;
		fragment = mediaListFragment;
	}
}
