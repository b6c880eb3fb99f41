/*
 * Dialog click handler that tells the owning browser fragment to delete its selected items.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class RefreshDialogListener implements DialogInterface.OnClickListener
{
    final BrowserFragment owner;

    RefreshDialogListener(BrowserFragment o)
    {
        owner = o;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        owner.deleteSelected();
    }
}
