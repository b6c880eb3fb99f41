/*
 * Dialog click handler with no effect on click; it keeps the owning fragment reference but never
 * reads it.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class NoOpDialogListenerFour implements DialogInterface.OnClickListener
{
    final BrowserFragment owner;

    NoOpDialogListenerFour(BrowserFragment ownerBrowserFragment)
    {
        owner = ownerBrowserFragment;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // Do nothing
    }
}
