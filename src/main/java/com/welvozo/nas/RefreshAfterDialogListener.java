/*
 * On a press of the dialog button, tells the owning fragment to delete its selected items through
 * deleteSelected.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

@SuppressWarnings("unchecked")
class RefreshAfterDialogListener implements DialogInterface.OnClickListener {
	final FileBrowserFragment owner;
	RefreshAfterDialogListener(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
	@Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.deleteSelected();
	}
}
