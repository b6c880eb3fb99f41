/*
 * OK-button listener for BaseFragment's error dialog that does nothing, so pressing OK only
 * dismisses the dialog.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class RemoteDismissListener implements DialogInterface.OnClickListener
{
    final BaseFragment fragment;

    RemoteDismissListener(BaseFragment frag)
    {
        this.fragment = frag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {

    }
}
