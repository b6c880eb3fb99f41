/*
 * Dialog button listener for an ItemListFragment that does nothing itself, so pressing the button
 * only triggers the dialog's default handling.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class MusicFragmentCancelListener implements DialogInterface.OnClickListener
{
    final ItemListFragment fragment;

    MusicFragmentCancelListener(ItemListFragment frag)
    {
        this.fragment = frag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {

    }
}
