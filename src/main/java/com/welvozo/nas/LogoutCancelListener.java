/*
 * Handles the logout dialog's cancel button by doing nothing, so the dialog just closes.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class LogoutCancelListener implements DialogInterface.OnClickListener {
    final LogoutDialogFragment dialog;

    LogoutCancelListener(LogoutDialogFragment d) {
        dialog = d;
    }
    
    public void onClick(final DialogInterface dialog, final int id) {}
}
