/*
 * Callback that, each time it runs, asks the owning browser fragment to load more items.
 */
package com.welvozo.nas;

import com.welvozo.util.RefreshCallback;

class RefreshCallbackRelay implements RefreshCallback
{
    final BrowserFragment owner;

    RefreshCallbackRelay(BrowserFragment ownerBrowserFragment)
    {
        owner = ownerBrowserFragment;
    }

    @Override
    public void execute()
    {
        owner.loadMoreItems();
    }
}
