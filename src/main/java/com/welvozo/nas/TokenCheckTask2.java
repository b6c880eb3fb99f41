/*
 * Checks in the background whether a device's stored token still opens a session, and on success
 * also fetches a revision value. On the UI thread, success makes the device current and saves it
 * through RememberedNasStore. It then resumes pending work and finishes the activity with result
 * 21. Failure opens the login dialog when no password is stored, or else retries through LoginTask
 * with the saved credentials.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.net.AuthClient;
import com.welvozo.util.ActivityHelper;
import com.welvozo.util.AesCrypto;
import com.welvozo.util.AppSession;
import com.welvozo.util.NasDevice;
import com.welvozo.util.RememberedNasStore;

class TokenCheckTask2 extends AsyncTask<String, Integer, Boolean> {
    final FindNASActivity activity;
    FindNASActivity nasActivity;
    NasDevice nasItem;

    String address;
    String token;
    String revision = "";

    /**
     * Address and token are captured at construction, so reassigning them on nasItem later does
     * not change this check.
     */
    public TokenCheckTask2(final FindNASActivity findNasActivity, final FindNASActivity callerActivity, final NasDevice _nasItem) {
        this.activity = findNasActivity;
        this.nasActivity = callerActivity;
        this.nasItem = _nasItem;

        this.address = this.nasItem.getAddress();
        this.token = this.nasItem.getToken();
    }

    @Override
    protected Boolean doInBackground(final String... params) {
        return checkToken(params);
    }

    protected Boolean checkToken(final String... params) {
        this.activity.loginState = LoginType.TOKENCHECK;

        final AuthClient authClient = new AuthClient(this.address, this.address.startsWith("https://"));

        // The firmware build is read here, off the UI thread; onTokenResult stores it.
        final boolean valid = authClient.checkSession(this.token);
        // revision stays empty when the token is rejected, and is only stored on the UI side after
        // success.
        if (valid)
            this.revision = GlobalStateApplication.parseRevision(this.address);
        return valid;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        onTokenResult(result);
    }

    protected void onTokenResult(final Boolean successful) {
        if (successful) {
            FindNASActivity.progressDialog.cancel();

            AppSession.setCurrentDevice(this.nasItem);
            GlobalStateApplication.setRevision(this.revision);
            this.activity.updateQueueTargets();

            this.activity.resumePendingTasks();

            RememberedNasStore.save(this.nasActivity, this.nasItem);
            // Only a remembered device is recorded as current by its MAC; otherwise an empty value
            // is stored.
            RememberedNasStore.setCurrent(this.nasActivity, this.nasItem.isRemembered() ? this.nasItem.getMac() : "");

            this.activity.setResult(21);
            ActivityHelper.finishActivity(this.nasActivity);
        } else {
            // A single-space password means none is stored, matching the checks in LoginCheckTask,
            // so the user must enter credentials by hand.
            if (this.nasItem.getPassword().equals(" ")) {
                FindNASActivity.progressDialog.cancel();

                this.nasActivity.showLoginDialog(this.nasItem.getHostname(), this.nasItem.getAddress());
            } else {
                // the stored password is kept encrypted
                this.activity.dialogHelper = new LoginTask(this.activity, this.activity, this.nasItem.getAddress(), this.nasItem.getUsername(), AesCrypto.decrypt("<DECRYPTION_KEY>", this.nasItem.getPassword()), true, this.nasItem.getAddress().startsWith("https://"));

                this.activity.dialogHelper.execute(new String[0]);
            }
        }
    }

    protected void onCancelled() {
        super.onCancelled();
        System.out.println("currentType:" + TokenCheckTask2.this.activity.loginState);
    }
}
