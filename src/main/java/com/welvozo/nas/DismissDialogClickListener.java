/*
 * Dialog button listener with an empty click body; it stores the fragment reference but does not
 * use it when the button is pressed.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener{

	final FileBrowserFragment2 fragment;
	
	DismissDialogClickListener(FileBrowserFragment2 fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing
	}
}
