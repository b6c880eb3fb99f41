/*
 * Switches to size order from the sort dialog, re-sorts and redraws the list, then closes the
 * dialog.
 */
package com.welvozo.nas;

import android.view.View;

@SuppressWarnings("unchecked")
class SortBySizeListener implements View.OnClickListener {
	final FileBrowserFragment owner;
	SortBySizeListener(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
	@Override
    public void onClick(View view) {
        owner.sortOrder = SortKey.SIZE;
        owner.app.setText7("Size");
        // Zeroed first and then used as the selection, so the list is shown from its top.
        owner.browserState.limit = 0;
        owner.sortEntries();
        owner.notifyAdapter();
        owner.fileList.setSelection(owner.browserState.limit);
        owner.sortDialog.dismiss();
	}
}
