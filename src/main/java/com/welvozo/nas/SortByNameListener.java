/*
 * Switches to name order from the sort dialog, re-sorts and redraws the list, then closes the
 * dialog.
 */
package com.welvozo.nas;

import android.view.View;

@SuppressWarnings("unchecked")
class SortByNameListener implements View.OnClickListener {
	final FileBrowserFragment owner;
	SortByNameListener(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
	@Override
    public void onClick(View view) {
		owner.sortOrder = SortKey.NAME;
        owner.app.setText7("Name");
        // Zeroed first and then passed to setSelection, so the view returns to the top.
        owner.browserState.limit = 0;
        owner.sortEntries();
        owner.notifyAdapter();
        owner.fileList.setSelection(owner.browserState.limit);
        owner.sortDialog.dismiss();
	}
}
