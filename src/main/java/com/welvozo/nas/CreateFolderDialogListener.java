/*
 * Dialog button handler that reads a folder name from a text field and checks it. A valid name
 * makes the transfer manager create the folder under the current browse location. A rejected name
 * shows an error and reopens the dialog.
 */
package com.welvozo.nas;

import android.content.DialogInterface;
import android.widget.EditText;

import com.welvozo.util.AppSession;
import com.zyxel.zCloud.R;

class CreateFolderDialogListener implements DialogInterface.OnClickListener
{
    final EditText input;

    final BrowserFragment owner;

    CreateFolderDialogListener(BrowserFragment o, EditText editText)
    {
        owner = o;
        input = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        String newFolderPath;

        owner.folderName = input.getText().toString();
        // Leading and trailing spaces are removed before the check, so a name made only of spaces
        // becomes empty.
        owner.folderName = owner.folderName.trim();

        if (owner.preferenceHelper.isInvalidFileName(owner.folderName))
        {
            owner.showToast(owner.getString(R.string.naming_error));
            owner.showCreateFolderDialog();
        }
        else
        {
            // Location and name are joined with a slash, so "/docs" and "new" give "/docs/new".
            newFolderPath = owner.browseState.message + "/" + owner.folderName;
            owner.transferManager.createFile(owner.browseState.status, newFolderPath, AppSession.current().getUsername());
            owner.browseState.loaded = true;
        }
    }
}
