/*
 * Dialog button listener whose click body is empty; pressing its button runs no code of its own.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener{

	final FileBrowserFragment2 fragment;
	
	NoOpDialogClickListener(FileBrowserFragment2 fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		/*do nothing*/
	}

}
