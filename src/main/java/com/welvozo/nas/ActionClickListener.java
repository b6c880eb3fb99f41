/*
 * Click handler that sends any click on its view to the owning browser fragment's goBack
 * navigation.
 */
package com.welvozo.nas;

import android.view.View;

class ActionClickListener implements View.OnClickListener
{

    final BrowserFragment owner;

    ActionClickListener(BrowserFragment ownerBrowserFragment)
    {
        owner = ownerBrowserFragment;
    }

    public void onClick(View v)
    {
        owner.goBack();
    }
}
