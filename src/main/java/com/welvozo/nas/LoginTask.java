/*
 * Logs in to a NAS in the background, then on the UI thread either reports failure or makes the
 * device the current session. doLogin sets loginState to LOGIN and calls AuthClient; onPostExecute
 * passes the device to onLoginResult. On success, credentials, session, revision and the
 * remembered device are stored and result code 21 is set. The caller is then either shown the
 * HTTPS dialog or finished.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.net.AuthClient;
import com.welvozo.util.ActivityHelper;
import com.welvozo.util.AesCrypto;
import com.welvozo.util.AppSession;
import com.welvozo.util.NasDevice;
import com.welvozo.util.RememberedNasStore;

class LoginTask extends AsyncTask {
    final FindNASActivity activity;

    FindNASActivity callerActivity;
    String url, userName, password;
    String revision = "";
    boolean savePassword, ignoreSslError;
 
    public LoginTask(FindNASActivity i, FindNASActivity callingActivity, String url1, String nm, String pw,
                     boolean sv, boolean ign) {
        activity = i;
        callerActivity = callingActivity;
        url = url1;
        userName = nm;
        password = pw;
        savePassword = sv;
        ignoreSslError = ign;
    }

    protected NasDevice doLogin(String... video_ids) {
        activity.loginState = LoginType.LOGIN;
        AuthClient client = new AuthClient(url, ignoreSslError);
        NasDevice nas = client.login(userName, password, savePassword);
        // The firmware build is read here, off the UI thread; onLoginResult stores it.
        if (!nas.getToken().equals(""))
            revision = GlobalStateApplication.parseRevision(nas.getAddress());
        return nas;
    }

    protected void onLoginResult(NasDevice newDevice) {
        FindNASActivity.progressDialog.cancel();
        // An empty token is the failure signal; the returned device is passed to the error dialog.
        if (newDevice.getToken().equals("")) {
            FindNASActivity.showNasErrorDialog(callerActivity, newDevice);
        } else {
            // The password is first stored encrypted, then replaced by a single space when it is
            // not to be saved, so in that case the remembered device keeps no password.
            newDevice.setCredentials(userName,
                    AesCrypto.encrypt("CHANGE_ME_KEY_16", password));
            if (!savePassword)
                newDevice.setCredentials(userName, " ");

            AppSession.setCurrentDevice(newDevice);
            GlobalStateApplication.setRevision(revision);
            activity.updateQueueTargets();
            activity.resumePendingTasks();
            RememberedNasStore.save(callerActivity,newDevice);
            // The remembered current entry is the device's MAC only when the password was saved;
            // otherwise it is an empty string.
            RememberedNasStore.setCurrent(callerActivity, savePassword ? newDevice.getMac() : "");

            activity.setResult(21);

            // When SSL errors are not ignored, an https URL leads to showHttpsRequiredDialog here
            // instead of finishing the caller.
            if (!ignoreSslError&&newDevice.getUrl().startsWith("https://")) {
                activity.showHttpsRequiredDialog(callerActivity);
            } else {
                ActivityHelper.finishActivity(callerActivity);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doLogin((String[])params);
    }

    @Override
    protected void onCancelled() {
        // After cancel, AsyncTask calls this instead of onPostExecute, so onLoginResult does not
        // run and only loginState is logged.
        super.onCancelled();
        System.out.println("currentType:" + String.valueOf(activity.loginState));
    }

    @Override
    protected void onPostExecute(Object result) {
        onLoginResult((NasDevice) result);
    }
}
