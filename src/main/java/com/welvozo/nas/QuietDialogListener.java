/*
 * Supplies an onClick for dialog buttons whose body is empty, so pressing the button starts no
 * work here.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

@SuppressWarnings("unchecked")
class QuietDialogListener implements DialogInterface.OnClickListener {
	final FileBrowserFragment owner;
	QuietDialogListener(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
	@Override
    public void onClick(DialogInterface dialogInterface, int i) {
				
    	}
}
