/*
 * Dialog click handler that transfers the fragment's existing items, as a move or not according to
 * the fragment's isMoveOperation flag.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class SingleActionDialogListener implements DialogInterface.OnClickListener
{
    final BrowserFragment owner;

    SingleActionDialogListener(BrowserFragment ownerBrowserFragment)
    {
        owner = ownerBrowserFragment;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        owner.transferItems(owner.isMoveOperation, owner.existingItems);
    }
}
