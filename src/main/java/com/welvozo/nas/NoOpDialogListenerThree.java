/*
 * Dialog click handler with an empty onClick override; the browser fragment reference it keeps is
 * never read.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class NoOpDialogListenerThree implements DialogInterface.OnClickListener
{
    final BrowserFragment owner;

    NoOpDialogListenerThree(BrowserFragment ownerBrowserFragment)
    {
        owner = ownerBrowserFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Do nothing
    }
}
