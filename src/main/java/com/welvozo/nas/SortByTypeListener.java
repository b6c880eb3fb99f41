/*
 * Switches to type order from the sort dialog, re-sorts and redraws the list, then closes the
 * dialog.
 */
package com.welvozo.nas;

import android.view.View;

@SuppressWarnings("unchecked")
class SortByTypeListener implements View.OnClickListener {
	final FileBrowserFragment owner;
	SortByTypeListener(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
	@Override
    public void onClick(View view) {
        owner.sortOrder = SortKey.TYPE;
        owner.app.setText7("Type");
        // Reset to 0 and then reused as the selection, so the list starts again at its top.
        owner.browserState.limit = 0;
        owner.sortEntries();
        owner.notifyAdapter();
        owner.fileList.setSelection(owner.browserState.limit);
        owner.sortDialog.dismiss();
	}
}
