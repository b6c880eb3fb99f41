/*
 * Dismisses the login dialog held by the host activity when the dialog's cancel button is clicked.
 */
package com.welvozo.nas;

import android.view.View;

class CancelButtonListener implements View.OnClickListener {
	final LoginDialogFragment2 dialog;
	
	CancelButtonListener(LoginDialogFragment2 newDialog) {
		dialog = newDialog;
	}

	@Override
	public void onClick(View v) {
		dialog.activity.loginDialog.dismiss();
	}
}
