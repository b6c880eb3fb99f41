/*
 * Dialog button handler that cancels the activity's background task for whichever connection step
 * is current.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class CancelTaskDialogListener2 implements DialogInterface.OnClickListener {
	final MainActivity activity;

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		if (activity.currentType == ConnectionStep.LOGIN) {
			if (activity.loginTask != null) {
				activity.loginTask.cancel(true);
			}
		} else if (activity.currentType == ConnectionStep.TOKENCHECK) {
			if (activity.connectTask != null) {
				activity.connectTask.cancel(true);
			}
		} else if (activity.currentType == ConnectionStep.PERMISSION) {
			if (activity.nasLoginTask != null) {
				activity.nasLoginTask.cancel(true);
			}
		} else if (activity.currentType == ConnectionStep.RECONNECT) {
			if (activity.reconnectTask != null) {
				activity.reconnectTask.cancel(true);
			}
		} else {
			if (activity.remoteLoadTask != null) {
				activity.remoteLoadTask.cancel(true);
			}
		}
	}

	CancelTaskDialogListener2(MainActivity mainActivity) {
		super();
		activity = mainActivity;
	}
}
