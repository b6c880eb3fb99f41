/*
 * Finishes a paste after the overwrite prompt. With no unmatched items it just reloads the current
 * folder; otherwise it pastes only the unmatched items, with the fragment's confirmOverwrite flag.
 */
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
        if (owner.operationManager.getUnmatchedItems().size() == 0) {
            owner.reloadCurrent();
        } else {
        	owner.submitPaste(owner.confirmOverwrite, owner.operationManager.getUnmatchedItems());
        }
	}
}
