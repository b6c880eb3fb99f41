/*
 * Handles the new-folder dialog's confirm button. An invalid trimmed name shows an error and
 * reopens the dialog; a valid one is created in the current folder of the current share.
 */
package com.welvozo.nas;

import android.content.DialogInterface;
import android.widget.EditText;

import com.zyxel.zCloud.R;

@SuppressWarnings("unchecked")
class CreateFolderListener implements DialogInterface.OnClickListener {
	final FileBrowserFragment owner;
	final EditText input;
	CreateFolderListener(final FileBrowserFragment owner, EditText input) {
    	this.owner = owner;
    	this.input = input;
    }
	
	@Override
    public void onClick(DialogInterface dialogInterface, int i) {
		owner.newFolderName = input.getText().toString();
    	// Surrounding spaces are dropped before the check, so input "  Live " under path "/music"
    	// creates "/music/Live".
    	owner.newFolderName = owner.newFolderName.trim();
		if (owner.nameValidator.isInvalidFileName(owner.newFolderName)) {
			owner.showToast(owner.getString(R.string.naming_error));
			owner.showCreateFolderDialog();
		} else {
			String newName = owner.browserState.path + "/" + owner.newFolderName;
			owner.operationManager.createItem(owner.browserState.share, newName);
			owner.browserState.allLoaded = true;
		}
	}
}
