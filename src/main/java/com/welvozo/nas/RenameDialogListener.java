/*
 * Handles the rename dialog's confirm button for the entry at a fixed list position. The typed
 * name is trimmed and checked. A bad name shows an error and reopens the dialog for the same
 * position; a good one goes to the operation manager with the entry's share, kind and old path.
 */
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
    	owner.newFolderName = input.getText().toString();
    	owner.newFolderName = owner.newFolderName.trim();
    	if (owner.nameValidator.isInvalidFileName(owner.newFolderName)) {
			owner.showToast(owner.getString(R.string.naming_error));
			owner.showRenameDialog(position);
		} else {
			// A name without a dot skips the extension check, so "notes" is renamed directly,
			// while "a.txt" leaves "txt" after its last dot and passes.
			if (owner.newFolderName.lastIndexOf(".") != -1) {
				// a trailing dot leaves an empty extension, which is rejected
				if (owner.newFolderName.substring(owner.newFolderName.lastIndexOf(".")+1, owner.newFolderName.length()).equals("")) {
					owner.showToast(owner.getString(R.string.naming_error));
					owner.showRenameDialog(position);
					return;
				} else {
					// The position is looked up in the current entries list, so it must still
					// point at the item the dialog was opened for.
					String oldName = ((FileItem2) owner.browserState.entries.get(position)).getPath();
					String oldPrivi = ((FileItem2) owner.browserState.entries.get(position)).getKind();
					String oldType = ((FileItem2) owner.browserState.entries.get(position)).getType();
					// The item stays in the current folder: path "/docs" with the name "b.txt"
					// gives "/docs/b.txt".
					String newName = owner.browserState.path + "/" + owner.newFolderName;
					owner.operationManager.renameItem(owner.browserState.share, oldPrivi, oldName, newName);
				}
			} else {
				String oldName = ((FileItem2) owner.browserState.entries.get(position)).getPath();
				String oldPrivi = ((FileItem2) owner.browserState.entries.get(position)).getKind();
				String oldType = ((FileItem2) owner.browserState.entries.get(position)).getType();
				String newName = owner.browserState.path + "/" + owner.newFolderName;
				owner.operationManager.renameItem(owner.browserState.share, oldPrivi, oldName, newName);
			}
		}
	}
}
