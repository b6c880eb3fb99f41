/*
 * Dialog click handler that takes no action on click; the owning fragment reference it stores goes
 * unused.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class NoOpDialogListenerSix implements DialogInterface.OnClickListener
{
    final BrowserFragment owner;

    NoOpDialogListenerSix(BrowserFragment ownerBrowserFragment)
    {
        owner = ownerBrowserFragment;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // Do nothing
    }
}
