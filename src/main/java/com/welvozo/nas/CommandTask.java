/*
 * Sends one command to the device in the background and passes the reply to the instant-upload
 * settings fragment. The first command's reply is parsed for MAC addresses. If none is found, a
 * second task for the interface query is started on the same executor, and its reply is loaded
 * instead. Whichever step ends the chain scans folders, saves the settings and closes the progress
 * dialog.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.net.HttpConnection;
import com.welvozo.util.AppSession;

/**
 * AsyncTask for /cmd,/ck6fup6/system_main/show_sysinfo
 * and /adv,/cgi-bin/zysh-cgi?c0=show%20interface%20ge1
 */
class CommandTask extends AsyncTask<String, Double, String> {

    final InstantUploadSettingsFragment activity;
    /**
     * Built when the task is created, so it targets the host URL stored in the session at that
     * moment, not at execution time.
     */
    HttpConnection client = new HttpConnection(AppSession.getInstance().getHostUrl());
    String command = "";

    public CommandTask(InstantUploadSettingsFragment fragment, String aCommand) {

        activity = fragment;
        command = aCommand;
    }

    @Override
    protected String doInBackground(String... params) {
        // Posts the command with an empty body and the session token; params are ignored.
        return client.postRequest(command, "", AppSession.getInstance().getToken());
    }

    @Override
    protected void onPostExecute(String result) {

        if (command.equals("/cmd,/ck6fup6/system_main/show_sysinfo")) {
            // parse system info
            activity.parseMacAddresses(result);

            // A value still equal to the placeholder "macOne" means parsing found nothing. The
            // fallback task takes the else branch when it returns, so the chain is at most two
            // requests long.
            if (activity.macAddressOne.equals("macOne")) {
                // no mac address parsed, query interface ge1
                CommandTask task = new CommandTask(activity, "/adv,/cgi-bin/zysh-cgi?c0=show%20interface%20ge1");
                task.executeOnExecutor(InstantUploadSettingsFragment.uploadExecutor);

            } else {
                activity.scanFolders();
                activity.saveSettings();
                activity.progressDialog.cancel();
            }

        } else {
            // parse interface info
            activity.loadMacAddresses(result);

            // scan folders
            activity.scanFolders();
            activity.saveSettings();
            activity.progressDialog.cancel();
        }

        // Runs on every path, including when the fallback was just started and the progress dialog
        // is still showing.
        activity.refreshViews();
    }
}
