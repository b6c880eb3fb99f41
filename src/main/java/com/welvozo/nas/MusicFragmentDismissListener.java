/*
 * Dialog button listener for an ItemListFragment whose click does nothing, so the dialog only gets
 * its default handling when the button is pressed.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class MusicFragmentDismissListener implements DialogInterface.OnClickListener
{
    final ItemListFragment fragment;

    MusicFragmentDismissListener(ItemListFragment frag)
    {
        this.fragment = frag;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {

    }
}
