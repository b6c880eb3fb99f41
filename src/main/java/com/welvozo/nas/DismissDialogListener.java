/*
 * Dialog button handler whose click does no work of its own; it only holds the activity reference.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {

	}

	DismissDialogListener(MainActivity mainActivity) {
		super();
		activity = mainActivity;
	}
}
