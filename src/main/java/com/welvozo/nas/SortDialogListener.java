/*
 * Switches the browser between date and folder views from a two-choice dialog, clearing the
 * current content before loading the chosen view.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class SortDialogListener implements DialogInterface.OnClickListener {
	final NasFileBrowser fragment;

	SortDialogListener(NasFileBrowser browser) {
		fragment = browser;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Index 0 loads by date and index 1 loads folders; any other index only dismisses the
		// dialog.
		switch (which) {
		case 0: // date
			fragment.clearAll();
			fragment.app.setText5("Photo_date");
			fragment.loadByDate();
			break;
		case 1: // folder
			fragment.clearAll();
			fragment.app.setText5("Folder");
			fragment.loadFolders();
			break;
		}

		dialog.dismiss();
	}

}
