/*
 * On a view click, calls the owning fragment's goBack and does nothing else.
 */
package com.welvozo.nas;

import android.view.View;

@SuppressWarnings("unchecked")
class RefreshClickListener implements View.OnClickListener {
	final FileBrowserFragment owner;
	RefreshClickListener(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
	@Override
    public void onClick(View view) {
        owner.goBack();
	}
}
