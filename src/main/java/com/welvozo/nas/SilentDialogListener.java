/*
 * A dialog click handler that ignores the click; its onClick never uses the stored fragment
 * reference.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

@SuppressWarnings("unchecked")
class SilentDialogListener implements DialogInterface.OnClickListener {
	final FileBrowserFragment owner;
	SilentDialogListener(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
	@Override
    public void onClick(DialogInterface dialogInterface, int i) {
	}
}
