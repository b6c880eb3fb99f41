/*
 * Dialog button handler: when the transfer manager reports no missing items it reloads the current
 * folder; otherwise it transfers those missing items using the fragment's move flag.
 */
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
        if (owner.transferManager.getMissingItems().size() == 0)
            owner.reloadCurrentFolder();
        else
            owner.transferItems(owner.isMoveOperation, owner.transferManager.getMissingItems());
    }
}
