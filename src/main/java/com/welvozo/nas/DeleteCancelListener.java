/*
 * Cancel handler for the delete confirmation dialog; its click does no work, so the dialog simply
 * closes.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener{

	final DeleteConfirmDialogFragment dialog;
	DeleteCancelListener(DeleteConfirmDialogFragment dlg){
		dialog = dlg;
	}
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
	}

}
