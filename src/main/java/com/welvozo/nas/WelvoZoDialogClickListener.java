/*
 * Dialog button listener that sets the WelvoZoActivity's active flag back to true when clicked.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

/** Dialog Click */
class WelvoZoDialogClickListener implements DialogInterface.OnClickListener
{
    final WelvoZoActivity activity;

    WelvoZoDialogClickListener(WelvoZoActivity act)
    {
        this.activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.active = true;
    }
}
