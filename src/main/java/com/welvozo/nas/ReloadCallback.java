/*
 * Adapts RefreshCallback so that each execute call asks the fragment to load more entries.
 */
package com.welvozo.nas;

import com.welvozo.util.RefreshCallback;

@SuppressWarnings("unchecked")
class ReloadCallback implements RefreshCallback {
	final FileBrowserFragment owner;
	ReloadCallback(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
	@Override
	public void execute() {
        owner.loadMore();
	}
}
