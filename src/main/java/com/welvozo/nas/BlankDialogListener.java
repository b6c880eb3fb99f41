/*
 * A dialog click listener whose onClick ignores both the dialog and the button index and changes
 * no state.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

@SuppressWarnings("unchecked")
class BlankDialogListener implements DialogInterface.OnClickListener {
	final FileBrowserFragment owner;
	BlankDialogListener(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
	@Override
    public void onClick(DialogInterface dialogInterface, int i) {
	}
}
