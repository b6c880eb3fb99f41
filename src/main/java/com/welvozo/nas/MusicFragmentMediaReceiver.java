/*
 * Broadcast receiver that refreshes the ItemListFragment's adapters when playback state changes
 * while the music page is current.
 */
package com.welvozo.nas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvozo.util.BroadcastActions;

class MusicFragmentMediaReceiver extends BroadcastReceiver
{
    final ItemListFragment fragment;

    MusicFragmentMediaReceiver(ItemListFragment frag)
    {
        this.fragment = frag;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Other actions are ignored, but every received intent, handled or not, is removed as a
        // sticky broadcast so it is not redelivered to later registrations.
        if( intent.getAction().equals(BroadcastActions.ACTION_STATE_CHANGED) ) {
            if(fragment.appState.getCurrentPage().equals(PageType.MusicFragment)) {
                fragment.refreshAdapters();
            }
        }
        context.removeStickyBroadcast(intent);

    }
}
