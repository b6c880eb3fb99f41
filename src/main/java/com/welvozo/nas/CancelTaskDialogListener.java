/*
 * Dialog button handler that cancels the owning fragment's download task, passing true so a
 * running worker thread may be interrupted.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class CancelTaskDialogListener implements DialogInterface.OnClickListener
{
    final BrowserFragment owner;

    CancelTaskDialogListener(BrowserFragment o)
    {
        owner = o;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        owner.downloadTask.cancel(true);
    }
}
