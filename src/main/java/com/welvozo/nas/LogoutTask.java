/*
 * Logs out the given session off the UI thread. When the server confirms, it removes the session,
 * clears the remembered current device, and then returns to device selection, finishes the
 * activity or switches to offline mode, checking returnToDeviceList first and finishOnLogout
 * second. The drawer is closed and the connecting progress hidden whether logout succeeded or not.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.net.LogoutClient;

class LogoutTask extends AsyncTask<String, Void, Boolean> {
	final MainActivity activity;
	MainActivity hostActivity;
	com.welvozo.util.NasDevice session;

	public LogoutTask(MainActivity mainActivity, MainActivity newHostActivity, com.welvozo.util.NasDevice newSession) {
		activity = mainActivity;
		hostActivity = newHostActivity;
		session = newSession;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		final LogoutClient logoutClient = new LogoutClient(session.getAddress(),session.getToken());
		return logoutClient.logout();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			com.welvozo.util.AppSession.remove(session);
			com.welvozo.util.RememberedNasStore.setCurrent(hostActivity, "");
            if(activity.returnToDeviceList)
            {
            	// Credentials and password are overwritten with single spaces before saving, so
            	// the remembered entry keeps the device without its login values.
            	session.setCredentials(" "," ");
                session.setPassword(" ");
				com.welvozo.util.RememberedNasStore.save(hostActivity, session);
				hostActivity.resetLoginState();
				// The current fragment is removed before the state goes offline and device
				// selection is shown.
				activity.getSupportFragmentManager().beginTransaction().remove(activity.currentFragment).commit();
				activity.stateStore.setState("offline");
	            activity.showDeviceSelection();
            }
            else if(activity.finishOnLogout)
            {
            	activity.releaseResources();
				activity.finish();
            }
            else
            {
            	activity.stateStore.setState("offline");
        		activity.showOfflineMode();
            }
		}
		// Runs even when logout failed, so the session stays and only the UI is reset.
		activity.drawerLayout.closeDrawer(activity.drawerView);
		activity.hideConnectingProgress();
	}
}
