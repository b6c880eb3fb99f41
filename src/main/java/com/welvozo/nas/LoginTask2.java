/*
 * Logs in to the device at the given address off the UI thread. On success it makes the returned
 * device the current session and refreshes the activity's settings, instant upload, drawer,
 * fragment and menu. An empty token marks failure, which reopens the login dialog for the current
 * session's name at this address. The connection step is recorded on the activity so a cancel can
 * be handled, and the login timer is cancelled when a result arrives.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.net.AuthClient;

class LoginTask2 extends AsyncTask<String, Void, com.welvozo.util.NasDevice> {
	final MainActivity activity;
	MainActivity hostActivity;
	String address;
	String username;
	String password;
	String revision = "";
	
	public LoginTask2(MainActivity mainActivity, MainActivity newHostActivity, String newAddress, String newUsername, String newPassword) {
		activity = mainActivity;
		hostActivity = newHostActivity;
		address = newAddress;
		username = newUsername;
		password = newPassword;
	}
	
	@Override
	protected com.welvozo.util.NasDevice doInBackground(String... params) {
		// Recorded before the network call, so onCancelled can report which step was interrupted.
		activity.currentType = com.welvozo.nas.ConnectionStep.LOGIN;
		final AuthClient authClient = new AuthClient(address, (address.startsWith("https://"))? true : false);
		com.welvozo.util.NasDevice account = authClient.login(username, password, true);
		// The firmware build is read here, off the UI thread; onPostExecute stores it.
		if (!account.getToken().equals(""))
			revision = GlobalStateApplication.parseRevision(account.getAddress());
		return account;
	}

	@Override
	protected void onCancelled() {
        super.onCancelled();
        System.out.println("currentType:"+String.valueOf(activity.currentType));
        // Cancellation is handed to the activity, and the connecting progress is hidden.
        activity.handleConnectCancelled();
        hostActivity.hideConnectingProgress();
    }
	
	@Override
	protected void onPostExecute(com.welvozo.util.NasDevice account) {
		// Rejected login (or a stored password that cannot be read back): the login dialog asks for
		// the password.
		if(account.getToken().equals(""))
		{
			System.out.println("username/password failed");
			hostActivity.hideConnectingProgress();
			activity.showLoginDialog(com.welvozo.util.AppSession.getCurrent().getName(), address);
		}
		else
		{
			// The session is set first, so applySession and loadDeviceSettings read the new
			// device; the login broadcast then reaches receivers such as the download list.
			com.welvozo.util.AppSession.setCurrent(account);
			activity.applySession(com.welvozo.util.AppSession.getCurrent());
			GlobalStateApplication.setRevision(revision);
			activity.loadDeviceSettings(com.welvozo.util.AppSession.getCurrent().getDeviceId());
			activity.initInstantUpload(activity.instantUploadFolders, activity.lastUploadedId);
			activity.broadcastAction("com.welvozo.nas.mainactivity.loging");
			activity.refreshDrawer();
			activity.refreshFragment();
			activity.refreshMenu();
		    hostActivity.hideConnectingProgress();
		}
		// Runs after either branch.
		MainActivity.loginTimer.cancel();
	}
}
