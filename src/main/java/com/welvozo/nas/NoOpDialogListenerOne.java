/*
 * Dialog click handler whose onClick ignores both arguments and does nothing; the stored owner is
 * unused.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class NoOpDialogListenerOne implements DialogInterface.OnClickListener
{
    final BrowserFragment owner;

    NoOpDialogListenerOne(BrowserFragment ownerBrowserFragment)
    {
        owner = ownerBrowserFragment;
    }

    public void onClick(DialogInterface arg0, int arg1)
    {
        // Do nothing
    }
}
