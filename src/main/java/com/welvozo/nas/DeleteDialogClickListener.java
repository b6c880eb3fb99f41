/*
 * Dialog button listener that deletes the fragment's currently selected items as soon as its
 * button is pressed, with no further confirmation here.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class DeleteDialogClickListener implements DialogInterface.OnClickListener{

	final FileBrowserFragment2 fragment;
	
	DeleteDialogClickListener(FileBrowserFragment2 fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.deleteSelected();
	}
}
