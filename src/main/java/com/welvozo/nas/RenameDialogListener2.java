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

        owner.inputName = input.getText().toString();
        owner.inputName = owner.inputName.trim();

        if (owner.nameValidator.isInvalid(owner.inputName))
        {
            owner.showMessage(owner.getString(R.string.naming_error));
            BrowserFragment.access$6700(owner, position);
        }
        else
        {

            if ((owner.inputName.lastIndexOf(".") != -1)
                    && (!owner.inputName.substring(owner.inputName.lastIndexOf(".") + 1, owner.inputName.length()).equals("")))
            {
                purePath = ((FileItem2) BrowserFragment.listState.items.get(position)).getPath();
                path = ((FileItem2) BrowserFragment.listState.items.get(position)).getKind();
                share = ((FileItem2) BrowserFragment.listState.items.get(position)).getShare();
                newPath = BrowserFragment.listState.path + "/" + owner.inputName;
                owner.fileOperations.rename(purePath, path, share, newPath, AppSession.current().getDevice());
                owner.showMessage(owner.getString(R.string.operation_status_notify));
            }
            else if (owner.inputName.lastIndexOf(".") == -1)
            {
                purePath = ((FileItem2) BrowserFragment.listState.items.get(position)).getPath();
                path = ((FileItem2) BrowserFragment.listState.items.get(position)).getKind();
                share = ((FileItem2) BrowserFragment.listState.items.get(position)).getShare();
                newPath = BrowserFragment.listState.path + "/" + owner.inputName;
                owner.fileOperations.rename(purePath, path, share, newPath, AppSession.current().getDevice());
                owner.showMessage(owner.getString(R.string.operation_status_notify));
            }
            else
            {
                owner.showMessage(owner.getString(R.string.naming_error));
                BrowserFragment.access$6700(owner, position);
            }
        }
    }
}
