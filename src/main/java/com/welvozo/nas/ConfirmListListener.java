/*
 * On click, submits the paste of the fragment's selected items and passes along the fragment's
 * current overwrite-confirmation flag unchanged.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

@SuppressWarnings("unchecked")
class ConfirmListListener implements DialogInterface.OnClickListener {
	final FileBrowserFragment owner;
	ConfirmListListener(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
	@Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.submitPaste(owner.confirmOverwrite, owner.selectedItems);
	}
}
