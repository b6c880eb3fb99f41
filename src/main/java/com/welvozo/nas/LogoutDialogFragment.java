/*
 * Asks whether to log out of the current device before switching, using the current device's
 * hostname as the title. OK hands off to LogoutConfirmListener, which checks login for the stored
 * nasItem; cancel does nothing.
 */
package com.welvozo.nas;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.welvozo.util.AppSession;
import com.welvozo.util.NasDevice;
import com.zyxel.zCloud.R;

public class LogoutDialogFragment extends DialogFragment {
	final FindNASActivity activity;
	NasDevice nasItem;

	/**
	 * nasItem is the device being switched to, not the current one.
	 */
	public LogoutDialogFragment(FindNASActivity findNasActivity, NasDevice n) {
		activity = findNasActivity;
		nasItem = n;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedState) {
		super.onCreate(savedState);
		setRetainInstance(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(AppSession.getCurrentDevice().getHostname())
	            .setMessage(R.string.logout_check)
	            .setPositiveButton(R.string.ok, new LogoutConfirmListener(this))
	            .setNegativeButton(R.string.cancel, new LogoutCancelListener(this));
	    
		return builder.create();
	}
}
