package com.welvozo.nas;

import android.content.DialogInterface;
import android.widget.EditText;

import com.welvozo.util.FileItem2;
import com.zyxel.zCloud.R;

@SuppressWarnings("unchecked")
class RenameDialogListener implements DialogInterface.OnClickListener {
	final FileBrowserFragment owner;
	final EditText input;
	final int position;
	RenameDialogListener(final FileBrowserFragment owner, EditText input, int p) {
    	this.owner = owner;
    	this.input = input;
    	this.position = p;
    }
	
	@Override
    public void onClick(DialogInterface dialogInterface, int i) {
    	owner.inputName = input.getText().toString();
    	owner.inputName = owner.inputName.trim();
    	if (owner.nameValidator.isInvalid(owner.inputName)) {
			owner.showToast(owner.getString(R.string.naming_error));
			owner.showRenameDialog(position);
		} else {
			if (owner.inputName.lastIndexOf(".") != -1) {
				// a trailing dot leaves an empty extension, which is rejected
				if (owner.inputName.substring(owner.inputName.lastIndexOf(".")+1, owner.inputName.length()).equals("")) {
					owner.showToast(owner.getString(R.string.naming_error));
					owner.showRenameDialog(position);
					return;
				} else {
					String oldName = ((FileItem2) owner.state.files.get(position)).getPath();
					String oldPrivi = ((FileItem2) owner.state.files.get(position)).getKind();
					String oldType = ((FileItem2) owner.state.files.get(position)).getType();
					String newName = owner.state.currentPath + "/" + owner.inputName;
					owner.fileOps.rename(oldName, oldPrivi, oldType, newName);
				}
			} else {
				String oldName = ((FileItem2) owner.state.files.get(position)).getPath();
				String oldPrivi = ((FileItem2) owner.state.files.get(position)).getKind();
				String oldType = ((FileItem2) owner.state.files.get(position)).getType();
				String newName = owner.state.currentPath + "/" + owner.inputName;
				owner.fileOps.rename(oldName, oldPrivi, oldType, newName);
			}
		}
	}
}
