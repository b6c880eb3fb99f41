/*
 * Exit confirmation handler: raises the activity's unbind flag, shuts down its players and then
 * finishes it, in that order.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		activity.shouldUnbind = true;
		activity.shutdownPlayers();
		activity.finish();
	}

	ExitDialogListener(MainActivity mainActivity) {
		super();
		activity = mainActivity;
	}
}
