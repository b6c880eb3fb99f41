/*
 * Asks the device in the background for user permissions on a share, then opens the upload screen
 * or shows an access-denied toast. queryPermission sends one zysh command through FileApi with the
 * first execute argument as the share name. handlePermissionResult then reads the current user's
 * privilege from the reply on the main thread. The credentials are read from AppSession when the
 * task is built.
 */
package com.welvozo.nas;

import android.content.Intent;
import android.os.AsyncTask;

import com.welvozo.net.FileApi;
import com.welvozo.util.AppSession;
import com.welvozo.util.JsonParser;
import com.welvozo.util.UrlUtils;
import com.zyxel.zCloud.R;

class SharePermissionTask extends AsyncTask
{
	final MediaListFragment fragment;
	FileApi client;
	String user;
	String password;

	protected String queryPermission(String... params)
	{
		String query = params[0];
		// A null name, or one containing a quote, a backslash or a control character, sends
		// nothing and returns an empty reply, which the result handler ignores.
		if (query == null || !isQuotable(query))
			return "";
		String result = client.post(user, password, client.getZyshPath(),
				UrlUtils.joinQuery(new String[]{"c0=configure terminal ip smb show share permission user \""+query+"\""}));
		return result;
	}

	// A share name goes inside a double-quoted zysh argument and must not end it
	private static boolean isQuotable(String value)
	{
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '"' || c == '\\' || Character.isISOControl(c))
				return false;
		}
		return true;
	}
	
	protected void handlePermissionResult(String result)
	{
		if(!result.equals(""))
		{
			String permission = JsonParser.getPrivilege(result, AppSession.getInstance().getUserName());
			// Only a full or unset privilege opens the upload screen; any other value shows the
			// access-denied toast.
			if(permission.equals("full") || permission.equals("unset"))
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
		return queryPermission((String[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handlePermissionResult((String)result);
	}
	
	SharePermissionTask(MediaListFragment mediaListFragment)
	{
		super();
		client = new FileApi();
		user = AppSession.getInstance().getUser();
		password = AppSession.getInstance().getPassword();
		fragment = mediaListFragment;
	}
}
