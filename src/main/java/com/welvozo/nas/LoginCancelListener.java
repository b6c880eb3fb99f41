/*
 * Closes the activity's login alert dialog when the cancel button is tapped, without starting any
 * login.
 */
package com.welvozo.nas;

import android.view.View;

class LoginCancelListener implements View.OnClickListener {
    final LoginDialogFragment dialog;

    LoginCancelListener(LoginDialogFragment d) {
        dialog = d;
    }
    
    @Override
    public void onClick(final View v) {
        dialog.activity.alertDialog.dismiss();
    }
}
