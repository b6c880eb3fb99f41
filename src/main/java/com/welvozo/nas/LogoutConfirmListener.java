/*
 * On logout confirmation, broadcasts a logout action, shows the connecting dialog and starts a
 * login check for the chosen device.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class LogoutConfirmListener implements DialogInterface.OnClickListener {
    final LogoutDialogFragment dialog;

    LogoutConfirmListener(LogoutDialogFragment d) {
        dialog = d;
    }
    
    public void onClick(final DialogInterface dialog, final int id) {
        GlobalStateApplication.sendBroadcastAction("com.welvozo.nas.findnas.logout");

        this.dialog.activity.showConnectingDialog();

        // Passing true makes the check wait while AppSession reports a logout in progress.
        this.dialog.activity.discoveryCallback = new LoginCheckTask(this.dialog.activity, this.dialog.nasItem, true);

        this.dialog.activity.discoveryCallback.execute(new String[0]);
    }
}
