/*
 * Dialog button listener that keeps a reference to the browser fragment and takes no action when
 * clicked.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class DismissDialogListener3 implements DialogInterface.OnClickListener {
	final NasFileBrowser fragment;

	DismissDialogListener3(NasFileBrowser browser) {
		fragment = browser;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}

}
