/*
 * Click handler that clears the browse state and then loads the listing for an empty share and
 * path.
 */
package com.welvozo.nas;

import android.view.View;

class ResetClickListener implements View.OnClickListener
{


    final BrowserFragment owner;

    ResetClickListener(BrowserFragment o)
    {
        owner = o;
    }

    public void onClick(View view)
    {
        owner.resetBrowseState();
        owner.loadFolderListing("", "");
    }
}
