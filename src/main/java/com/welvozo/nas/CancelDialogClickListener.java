/*
 * Dialog button listener whose click does nothing; it keeps the fragment reference but never reads
 * it in this handler.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener{

	final FileBrowserFragment2 fragment;
	
	CancelDialogClickListener(FileBrowserFragment2 fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing
	}	
}
