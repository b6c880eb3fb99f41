/*
 * Logs in again off the UI thread with credentials from the login dialog and applies the result
 * according to the activity's currentAction. When that action is the token-failure action, a new
 * token is applied without replacing the current session, and a failed login shows no dialog.
 * Otherwise a success becomes the current session, and a failure reopens the login dialog for the
 * current session.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.net.AuthClient;

class ReconnectTask extends AsyncTask<String, Void, com.welvozo.util.NasDevice> {
	final MainActivity activity;
	String address;
	String username;
	String password;
	
	public ReconnectTask(MainActivity mainActivity, String newAddress, String newUsername, String newPassword) {
		activity = mainActivity;
		address = newAddress;
		username = newUsername;
		password = newPassword;
	}

	@Override
	protected com.welvozo.util.NasDevice doInBackground(String... params) {
		activity.currentType = com.welvozo.nas.ConnectionStep.RECONNECT;
		AuthClient authClient = new AuthClient(address, (address.startsWith("https://"))? true : false);
		return authClient.login(username, password, true);
	}
	
	@Override
	protected void onCancelled() {
	        // Unlike the other connection tasks, cancellation here only logs the step; the
	        // progress and the activity's cancel handling are left alone.
	        super.onCancelled();
	        System.out.println("currentType:"+String.valueOf(activity.currentType));
	        
	}
	
	@Override
	protected void onPostExecute(com.welvozo.util.NasDevice account) {
		if(account.getToken().equals(""))
		{
			// A failed login during token recovery shows no dialog, while any other failed
			// reconnect asks for the password again.
			if(!activity.currentAction.equals("com.welvozo.nas.tasktokenfailed"))
			{
				final com.welvozo.util.NasDevice currentAccount = com.welvozo.util.AppSession.getCurrent();
				activity.showLoginDialog(currentAccount.getName(),currentAccount.getAddress());
			}
		}
		else
		{
			if(activity.currentAction.equals("com.welvozo.nas.tasktokenfailed"))
			{
				// The fresh account is applied to the activity, but AppSession's current entry is
				// left unchanged.
				activity.applySession(account);
				activity.refreshFragment();
			}
			else
			{
				com.welvozo.util.AppSession.setCurrent(account);
				activity.applySession(com.welvozo.util.AppSession.getCurrent());
				activity.refreshFragment();
			}
		}
		// The timer is cancelled and the progress hidden on both outcomes.
		if(MainActivity.loginTimer != null)
		{
			MainActivity.loginTimer.cancel();
		}
		activity.hideConnectingProgress();
	}
}
