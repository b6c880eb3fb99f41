/*
 * Checks off the UI thread whether the session's stored token is still accepted by its device. If
 * it is, the session is resumed; if not, a fresh login starts with the session's address, username
 * and stored password, decrypted through AesCrypto. The address and token are copied from the
 * session when the task is built.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.net.AuthClient;

class TokenCheckTask3 extends AsyncTask<String, Void, Boolean> {
	final MainActivity activity;
	MainActivity hostActivity;
	com.welvozo.util.NasDevice session;
	String address;
	String token;

	public TokenCheckTask3(MainActivity mainActivity, MainActivity newHostActivity, com.welvozo.util.NasDevice newSession) {
		activity = mainActivity;
		hostActivity = newHostActivity;
		session = newSession;
		address = session.getAddress();
		token = session.getToken();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		activity.currentType = com.welvozo.nas.ConnectionStep.TOKENCHECK;
		final AuthClient authClient = new AuthClient(address,(address.startsWith("https://"))? true: false);
		// Uses the copies taken at construction, not the session's current values.
		return authClient.checkSession(token);
	}
	
	@Override
	protected void onCancelled() {
        super.onCancelled();
        System.out.println("currentType:"+String.valueOf(activity.currentType));
        // Cancellation is handed to the activity, and the connecting progress is hidden.
        activity.handleConnectCancelled();
        activity.hideConnectingProgress();
    }
	
	@Override
	protected void onPostExecute(Boolean isNewLogin) {
		// True resumes the existing session; false starts a full login for the same device.
		if(isNewLogin)
		{
			activity.resumeSession(session);
		}
		else
		{
			hostActivity.startLogin(session.getAddress(),session.getUsername(), com.welvozo.util.AesCrypto.decrypt("REPLACE_WITH_KEY", session.getEncryptedPassword()));
		} 
		super.onPostExecute(isNewLogin);
	}
}
