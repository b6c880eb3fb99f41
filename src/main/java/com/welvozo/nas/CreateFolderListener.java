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
		owner.inputName = input.getText().toString();
    	owner.inputName = owner.inputName.trim();
		if (owner.nameValidator.isInvalid(owner.inputName)) {
			owner.showToast(owner.getString(R.string.naming_error));
			owner.showCreateFolderDialog();
		} else {
			String newName = owner.state.currentPath + "/" + owner.inputName;
			owner.fileOps.createFolder(owner.state.shareName, newName);
			owner.state.folderCreated = true;
		}
	}
}
