/*
 * Clears the fragment's browsing state, then loads the folder given by two empty arguments, in
 * that order.
 */
package com.welvozo.nas;

import android.view.View;

@SuppressWarnings("unchecked")
class ResetPathListener implements View.OnClickListener {
	final FileBrowserFragment owner;
	ResetPathListener(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
	@Override
    public void onClick(View view) {
        owner.resetState();
        owner.loadFolder("", "");
	}
}
