/*
 * Click handler for the negative button of the upload delete confirmation; it does nothing, so the
 * dialog just closes.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final UploadTaskFragment fragment;

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {

	}

	CancelDialogListener(UploadTaskFragment uploadtaskfragment) {
		super();
		fragment = uploadtaskfragment;
	}
}
