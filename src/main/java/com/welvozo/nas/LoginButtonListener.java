/*
 * Handles the login button of the login dialog: it reads the address, username and password from
 * the dialog view, shows the connecting progress, starts a ReconnectTask with those values on the
 * host activity and dismisses the dialog.
 */
package com.welvozo.nas;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zyxel.zCloud.R;

class LoginButtonListener implements View.OnClickListener {
	final LoginDialogFragment2 dialog;
	final View view;

	LoginButtonListener(LoginDialogFragment2 newDialog,View newView) {
		dialog = newDialog;
		view = newView;
	}

	@Override
	public void onClick(View v) {
		 TextView addressField = (TextView) view.findViewById(R.id.address);
	     TextView usernameField = (TextView) view.findViewById(R.id.username);
	     TextView passwordField = (TextView) view.findViewById(R.id.password);
	     CheckBox keepLogin = (CheckBox) view.findViewById(R.id.keeplogin);
	     String address = addressField.getText().toString();
	     String username = usernameField.getText().toString();
	     String password = passwordField.getText().toString();
	     boolean keeplogin = keepLogin.isChecked();
	     boolean https = ((CheckBox)view.findViewById(R.id.https)).isChecked();
	     dialog.activity.showConnectingProgress();
	     // Stored on the activity before execute. ReconnectTask.onPostExecute hides the progress
	     // shown above on both outcomes and handles a rejected login.
	     dialog.activity.reconnectTask = new ReconnectTask(dialog.activity, address, username, password);
	     dialog.activity.reconnectTask.execute();
         // The task runs in the background, so dismissing the dialog here does not stop it.
         dialog.activity.loginDialog.dismiss();
	}
}
