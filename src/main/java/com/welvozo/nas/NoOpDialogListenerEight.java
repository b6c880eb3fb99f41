/*
 * Dialog click handler with an empty onClick; the owning browser fragment reference it stores is
 * never read.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class NoOpDialogListenerEight implements DialogInterface.OnClickListener
{

    final BrowserFragment owner;

    NoOpDialogListenerEight(BrowserFragment ownerBrowserFragment)
    {
        owner = ownerBrowserFragment;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // Do nothing
    }
}
