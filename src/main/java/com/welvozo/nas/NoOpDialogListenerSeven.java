/*
 * Dialog click handler with an empty onClick override; it holds a browser fragment reference that
 * is never read.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class NoOpDialogListenerSeven implements DialogInterface.OnClickListener
{
    final BrowserFragment owner;

    NoOpDialogListenerSeven(BrowserFragment ownerBrowserFragment)
    {
        owner = ownerBrowserFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Do nothing
    }
}
