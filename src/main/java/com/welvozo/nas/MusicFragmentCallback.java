/*
 * Refresh callback whose execute makes its ItemListFragment load further items by calling
 * loadMore.
 */
package com.welvozo.nas;

import com.welvozo.util.RefreshCallback;

class MusicFragmentCallback implements RefreshCallback
{
    final ItemListFragment fragment;

    MusicFragmentCallback(ItemListFragment frag)
    {
        this.fragment = frag;
    }

    @Override
    public void execute()
    {
        fragment.loadMore();
    }
}
