/*
 * Keeps one shared helper that shows an indeterminate progress dialog, which the user cannot
 * cancel, as a DialogFragment under a fixed tag, then finds it by that tag in the same
 * FragmentManager to close it.
 */
package com.welvozo.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Shows and closes one "loading" spinner dialog in a given fragment manager.
 */
public class DialogHelper {

	private static final String TAG = "loading";
	private static final DialogHelper instance = new DialogHelper();

	public static DialogHelper getInstance() {
		return instance;
	}

	public void showLoading(FragmentManager manager) {
		// Each call adds a new dialog under the same tag, and dismissLoading closes only the one
		// that findFragmentByTag returns.
		new LoadingDialog().show(manager, TAG);
	}

	public void dismissLoading(FragmentManager manager) {
		Fragment dialog = manager.findFragmentByTag(TAG);
		// When no dialog was shown or it is already gone, nothing is found and the call does
		// nothing.
		if (dialog != null)
			((DialogFragment) dialog).dismissAllowingStateLoss();
	}

	public static class LoadingDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			return dialog;
		}
	}
}
