/*
 * Gathers the login form's fields when the login button is tapped and starts a LoginTask with
 * them, after showing a connecting dialog.
 */
package com.welvozo.nas;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zyxel.zCloud.R;

class LoginClickListener implements View.OnClickListener {
    final LoginDialogFragment dialog;
    final View dialogView;

    LoginClickListener(LoginDialogFragment d, final View dv) {
        this.dialog = d;
        this.dialogView = dv;
    }
    
    @Override
    public void onClick(final View v) {
        // Values are read from the view given at construction, so it must be the inflated form
        // that holds these ids.
        String address = ((TextView) dialogView.findViewById(R.id.address)).getText().toString();
        String username = ((TextView) dialogView.findViewById(R.id.username)).getText().toString();
        String password = ((TextView) dialogView.findViewById(R.id.password)).getText().toString();
        boolean keepLogin = ((CheckBox) dialogView.findViewById(R.id.keeplogin)).isChecked();
        boolean https = ((CheckBox) dialogView.findViewById(R.id.https)).isChecked();

        dialog.activity.showConnectingDialog();

        // The task is kept in the activity's dialogHelper field, replacing any earlier one.
        dialog.activity.dialogHelper = new LoginTask(dialog.activity, dialog.activity, address, username, password, keepLogin, https);

        dialog.activity.dialogHelper.execute(new String[0]);
    }
}
