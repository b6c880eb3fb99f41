/*
 * OK handler for the no-results search dialog; the click does nothing beyond closing the dialog.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class NoResultsDialogListener implements DialogInterface.OnClickListener {
	final AppContext fragment;
	
	NoResultsDialogListener(AppContext fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {}
}
