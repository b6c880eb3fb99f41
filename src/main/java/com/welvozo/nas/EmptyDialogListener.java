/*
 * Dialog click listener that keeps a RemoteControlService reference; its click handler takes no
 * action and changes no service state.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class EmptyDialogListener implements android.content.DialogInterface.OnClickListener
{

    EmptyDialogListener(RemoteControlService remotecontrolservice)
    {
        service = remotecontrolservice;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
    }

    final RemoteControlService service;
}
