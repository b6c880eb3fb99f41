package com.welvozo.nas;

import android.content.DialogInterface;

class LogoutConfirmListener implements DialogInterface.OnClickListener {
    final LogoutDialogFragment dialog;

    LogoutConfirmListener(LogoutDialogFragment d) {
        dialog = d;
    }
    
    public void onClick(final DialogInterface dialog, final int id) {
        GlobalStateApplication.log("com.welvozo.nas.findnas.logout");

        this.dialog.activity.showProgressDialog();

        // The flag makes the check wait up to ten seconds for a running logout before verifying
        // nasItem.
        this.dialog.activity.loginCheckTask = new LoginCheckTask(this.dialog.activity, this.dialog.nasItem, true);

        this.dialog.activity.loginCheckTask.execute(new String[0]);
    }
}
