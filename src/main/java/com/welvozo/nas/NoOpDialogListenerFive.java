/*
 * Dialog click handler that does nothing when pressed; its stored browser fragment reference goes
 * unused here.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class NoOpDialogListenerFive implements DialogInterface.OnClickListener
{
    final BrowserFragment owner;

    NoOpDialogListenerFive(BrowserFragment ownerBrowserFragment)
    {
        owner = ownerBrowserFragment;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // Do nothing
    }
}
