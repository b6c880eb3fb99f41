/*
 * Decides in the background how to log in to a chosen device. It may first wait for a running
 * logout to finish. It reuses a stored token through TokenCheckTask2 when the device is remembered
 * with a token and credentials, or is the current device and has a token. Otherwise it opens the
 * login dialog. It marks the activity's login state LOGINCHECK first, and its own result callback
 * does nothing.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.util.AppSession;
import com.welvozo.util.NasDevice;

class LoginCheckTask extends AsyncTask<String, Integer, Boolean> {
    final FindNASActivity activity;

    NasDevice nasItem;
    boolean waitBeforeCheck;
    
    public LoginCheckTask(final FindNASActivity findNasActivity, final NasDevice _nasItem, final boolean waitFlag) {
        this.activity = findNasActivity;
        this.nasItem = _nasItem;
        this.waitBeforeCheck = waitFlag;
    }

    @Override
    protected Boolean doInBackground(final String... params) {
        return checkLogin(params);
    }

    protected Boolean checkLogin(final String... params) {
        this.activity.loginState = LoginType.LOGINCHECK;

        if (this.waitBeforeCheck) {
            // wait at most ten seconds for a running logout to finish
            int count = 0;
            // waitBeforeCheck is true only when started from a logout confirmation. An interrupt
            // is only logged, and the loop keeps polling until the logout ends or the tenth sleep.
            while (AppSession.isLoggingOut()) {
                try {
                    Thread.sleep(1000);
                    if (++count >= 10) {
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // cancelled while waiting: no check and no login dialog
        if (isCancelled()) {
            return false;
        }

        // A username or password of a single space marks a missing credential, so a remembered
        // device takes the token path only with a token and both credentials set.
        if (this.nasItem.isRemembered() && !this.nasItem.getToken().equals("")
                && ! this.nasItem.getUsername().equals(" ") && ! this.nasItem.getPassword().equals(" ")) {
            this.activity.remoteNasCallback = new TokenCheckTask2(this.activity, this.activity, this.nasItem);
            activity.remoteNasCallback.execute(new String[0]);
        } else if (this.nasItem.getDeviceId().equals(AppSession.getCurrentDevice().getDeviceId()) && !this.nasItem.getToken().equals("")) {
            this.activity.remoteNasCallback = new TokenCheckTask2(this.activity, this.activity, this.nasItem);
            activity.remoteNasCallback.execute(new String[0]);
        } else {
            FindNASActivity.progressDialog.cancel();
            this.activity.showLoginDialog(this.nasItem.getHostname(), this.nasItem.getAddress());
        }

        // True here; the real outcome arrives through the tasks or dialog started above.
        return true;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        onLoginResult(result);
    }
    
    protected void onLoginResult(final Boolean successful) {
    }

    protected void onCancelled() {
        super.onCancelled();
        System.out.println("currentType:" + LoginCheckTask.this.activity.loginState);
    }
}
