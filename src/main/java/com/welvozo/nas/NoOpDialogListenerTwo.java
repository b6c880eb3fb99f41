/*
 * Dialog click handler whose overridden onClick does nothing; it stores an owning fragment
 * reference it never reads.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class NoOpDialogListenerTwo implements DialogInterface.OnClickListener
{
    final BrowserFragment owner;

    NoOpDialogListenerTwo(BrowserFragment ownerBrowserFragment)
    {
        owner = ownerBrowserFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Do nothing
    }
}
