/*
 * Selects SortKey.NAME_OPPOSITE with the stored label "Name_opp", re-sorts, refreshes the list and
 * dismisses the sort dialog.
 */
package com.welvozo.nas;

import android.view.View;

@SuppressWarnings("unchecked")
class SortByNameOppositeListener implements View.OnClickListener {
	final FileBrowserFragment owner;
	SortByNameOppositeListener(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
	@Override
    public void onClick(View view) {
        owner.sortOrder = SortKey.NAME_OPPOSITE;
        owner.app.setText7("Name_opp");
        // Setting this to 0 before setSelection puts the re-sorted list back at its first row.
        owner.browserState.limit = 0;
        owner.sortEntries();
        owner.notifyAdapter();
        owner.fileList.setSelection(owner.browserState.limit);
        owner.sortDialog.dismiss();
	}
}
