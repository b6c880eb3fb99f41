/*
 * Selects SortKey.SIZE_OPPOSITE with the stored label "Size_opp", re-sorts, refreshes the list and
 * dismisses the sort dialog.
 */
package com.welvozo.nas;

import android.view.View;

@SuppressWarnings("unchecked")
class SortBySizeOppositeListener implements View.OnClickListener {
	final FileBrowserFragment owner;
	SortBySizeOppositeListener(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
	@Override
    public void onClick(View view) {
        owner.sortOrder = SortKey.SIZE_OPPOSITE;

        owner.app.setText7("Size_opp");
        // Setting this to 0 before setSelection returns the re-sorted list to its first row.
        owner.browserState.limit = 0;
        owner.sortEntries();
        owner.notifyAdapter();
        owner.fileList.setSelection(owner.browserState.limit);

        owner.sortDialog.dismiss();
	}
}
