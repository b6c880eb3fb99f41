package com.welvozo.nas;

import android.content.DialogInterface;

class BatchActionDialogListener implements DialogInterface.OnClickListener
{
    final BrowserFragment owner;

    BatchActionDialogListener(BrowserFragment ownerBrowserFragment)
    {
        owner = ownerBrowserFragment;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        if (owner.fileOperations.getPendingItems().size() == 0)
            owner.onNoPendingItems();
        else
            BrowserFragment.access$7300(owner, owner.pendingAction, owner.fileOperations.getPendingItems());
    }
}
