/*
 * Retry handler that raises the unbind flag, marks the activity not ready and starts session setup
 * again.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		activity.shouldUnbind = true;
		activity.ready = false;
		activity.initSession();
	}

	RetryDialogListener(MainActivity mainActivity) {
		super();
		activity = mainActivity;
	}
}
