/*
 * Positive-button handler for the upload delete confirmation; a click removes the selected upload
 * tasks through the fragment.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class DeleteDialogListener implements DialogInterface.OnClickListener {
	final UploadTaskFragment fragment;

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		fragment.deleteSelected();
	}

	DeleteDialogListener(UploadTaskFragment uploadtaskfragment) {
		super();
		fragment = uploadtaskfragment;
	}
}
