/*
 * Dialog button handler that reads a new name, checks it, and asks the transfer manager to rename
 * the entry at the given position in the shared browse state. A rejected name shows an error toast
 * and reopens the rename dialog for the same position.
 */
package com.welvozo.nas;

import android.content.DialogInterface;
import android.widget.EditText;

import com.welvozo.util.AppSession;
import com.welvozo.util.FileItem2;
import com.zyxel.zCloud.R;

class RenameDialogListener2 implements DialogInterface.OnClickListener
{
    final EditText input;
    final int position;

    final BrowserFragment owner;

    RenameDialogListener2(BrowserFragment o, EditText editText, int i)
    {
        owner = o;
        input = editText;
        position = i;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        String path;
        String purePath;
        String share;
        String newPath;

        owner.folderName = input.getText().toString();
        // Spaces at either end are trimmed before the check.
        owner.folderName = owner.folderName.trim();

        if (owner.preferenceHelper.isInvalidFileName(owner.folderName))
        {
            owner.showToast(owner.getString(R.string.naming_error));
            owner.showRenameDialog(position);
        }
        else
        {

            // A name whose last dot has text after it, such as "a.txt", is accepted; a name ending
            // in a dot, such as "a.", falls through to the error branch.
            if ((owner.folderName.lastIndexOf(".") != -1)
                    && (!owner.folderName.substring(owner.folderName.lastIndexOf(".") + 1, owner.folderName.length()).equals("")))
            {
                purePath = ((FileItem2) BrowserFragment.browseState.items.get(position)).getPath();
                // The entry's kind is passed as the path argument, and the entry's path is passed
                // as purePath.
                path = ((FileItem2) BrowserFragment.browseState.items.get(position)).getKind();
                share = ((FileItem2) BrowserFragment.browseState.items.get(position)).getShare();
                // The new path joins the current location to the new name, so the entry stays in
                // the same folder.
                newPath = BrowserFragment.browseState.message + "/" + owner.folderName;
                owner.transferManager.renameItem(share, path, purePath, newPath, AppSession.current().getUsername());
                owner.showToast(owner.getString(R.string.operation_status_notify));
            }
            else if (owner.folderName.lastIndexOf(".") == -1)
            {
                purePath = ((FileItem2) BrowserFragment.browseState.items.get(position)).getPath();
                path = ((FileItem2) BrowserFragment.browseState.items.get(position)).getKind();
                share = ((FileItem2) BrowserFragment.browseState.items.get(position)).getShare();
                newPath = BrowserFragment.browseState.message + "/" + owner.folderName;
                owner.transferManager.renameItem(share, path, purePath, newPath, AppSession.current().getUsername());
                owner.showToast(owner.getString(R.string.operation_status_notify));
            }
            else
            {
                owner.showToast(owner.getString(R.string.naming_error));
                owner.showRenameDialog(position);
            }
        }
    }
}
