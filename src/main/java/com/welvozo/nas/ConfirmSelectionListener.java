package com.welvozo.nas;

import android.content.DialogInterface;

@SuppressWarnings("unchecked")
class ConfirmSelectionListener implements DialogInterface.OnClickListener {
	final FileBrowserFragment owner;
	ConfirmSelectionListener(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
	@Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (owner.fileOps.getSelectedItems().size() == 0) {
            owner.showNoSelectionMessage();
        } else {
        	owner.download(owner.currentShare, owner.fileOps.getSelectedItems());
        }
	}
}
