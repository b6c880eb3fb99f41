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

        owner.inputName = input.getText().toString();
        owner.inputName = owner.inputName.trim();

        if (owner.nameValidator.isInvalid(owner.inputName))
        {
            owner.showMessage(owner.getString(R.string.naming_error));
            owner.showCreateFolderDialog();
        }
        else
        {
            newFolderPath = BrowserFragment.listState.path + "/" + owner.inputName;
            owner.fileOperations.createFolder(BrowserFragment.listState.share, newFolderPath, AppSession.current().getDevice());
            BrowserFragment.listState.allLoaded = true;
        }
    }
}
