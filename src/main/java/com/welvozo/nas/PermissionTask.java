/*
 * Fetches the user's permission code off the UI thread for an account that is already logged in. A
 * non-empty code is stored on the account, and the same session setup as a successful LoginTask2
 * follows. An empty code falls back to a full login with the account's address, username and
 * stored password, decrypted through AesCrypto. The connection step is recorded so the activity
 * can handle a cancel.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.net.AuthClient;

class PermissionTask extends AsyncTask<String, Void, String> {
	final MainActivity activity;
	MainActivity hostActivity;
	String address;
	String username;
	String password;
	com.welvozo.util.NasDevice account;
	String revision = "";
	
	public PermissionTask(MainActivity mainActivity, MainActivity newHostActivity, String newAddress, String newUsername, String newPassword, com.welvozo.util.NasDevice newAccount) {
		activity = mainActivity;
		hostActivity = newHostActivity;
		address = newAddress;
		username = newUsername;
		password = newPassword;
		account = newAccount;
	}
	
	@Override
	protected String doInBackground(String... params) {
		activity.currentType = com.welvozo.nas.ConnectionStep.PERMISSION;
		final AuthClient authClient = new AuthClient(address, (address.startsWith("https://"))? true : false);
		// The firmware build is read here, off the UI thread; onPostExecute stores it.
		revision = GlobalStateApplication.parseRevision(account.getAddress());
		// The error code returned by this call is the value stored as the permission.
		return authClient.loginForErrorCode(username, password);
	}

	@Override
	protected void onCancelled() {
        super.onCancelled();
        System.out.println("currentType:"+String.valueOf(activity.currentType));
        activity.handleConnectCancelled();
        hostActivity.hideConnectingProgress();
    }
	
	@Override
	protected void onPostExecute(String errorCode) {
		// Any non-empty code counts as success; an empty one triggers a new login.
		if(!"".equals(errorCode))
		{
			account.setPermission(errorCode);
			com.welvozo.util.AppSession.setCurrent(account);
			activity.applySession(com.welvozo.util.AppSession.getCurrent());
			GlobalStateApplication.setRevision(revision);
			activity.loadDeviceSettings(com.welvozo.util.AppSession.getCurrent().getDeviceId());
			activity.initInstantUpload(activity.instantUploadFolders, activity.lastUploadedId);
			activity.broadcastAction("com.welvozo.nas.mainactivity.loging");
			activity.refreshDrawer();
			activity.refreshFragment();
			activity.refreshMenu();
			// The login timer is cancelled only on this branch.
			MainActivity.loginTimer.cancel();
		    hostActivity.hideConnectingProgress();
		}
		else
		{
			System.out.println("user permission is empty.");
			hostActivity.startLogin(account.getAddress(), account.getUsername(), com.welvozo.util.AesCrypto.decrypt("REPLACE_WITH_KEY", account.getEncryptedPassword()));
		}
	}
}
