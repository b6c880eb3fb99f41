/*
 * Picks date order from the sort dialog, re-sorts and redraws the list, then closes the dialog.
 */
package com.welvozo.nas;

import android.view.View;

@SuppressWarnings("unchecked")
class SortByDateListener implements View.OnClickListener {
	final FileBrowserFragment owner;
	SortByDateListener(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
	@Override
    public void onClick(View view) {
        owner.sortOrder = SortKey.DATE;
        owner.app.setText7("Date");
        // Reset to 0 and then reused as the selection, so the list jumps back to its top.
        owner.browserState.limit = 0;
        owner.sortEntries();
        owner.notifyAdapter();
        owner.fileList.setSelection(owner.browserState.limit);
        owner.sortDialog.dismiss();
	}
}
