/*
 * Checks in the background whether a NAS device with a saved login is online, then refreshes the
 * NAS list when it is. Only the first device passed is examined. It counts only when it has a
 * saved login and answers as online, and it is then marked connected.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.net.HttpConnection;
import com.welvozo.util.NasDevice;

class TokenCheckTask extends AsyncTask {
    final FindNASActivity activity;

    TokenCheckTask(FindNASActivity i) {
        activity = i;
    }

    protected Boolean checkToken(NasDevice... params) {
        Boolean success = false;
        if (params[0].hasSavedLogin()) {
            if (HttpConnection.isNasOnline(params[0].getUrl())) {
                success = true;
                params[0].setConnected(true);
            }
        }
        return success;
    }

    /**
     * super.onPostExecute is AsyncTask's empty default; a false result leaves the list as it is.
     */
    protected void onTokenChecked(Boolean b) {
        super.onPostExecute(b);
        if (b) {
            activity.refreshNasList();
        }
    }

    @Override
    protected Object doInBackground(Object[] result) {
        return checkToken((NasDevice) result[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        onTokenChecked((Boolean) result);
    }
}
