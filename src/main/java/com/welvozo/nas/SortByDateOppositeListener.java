/*
 * Selects SortKey.DATE_OPPOSITE with the stored label "Date_opp", re-sorts, refreshes the list and
 * dismisses the sort dialog.
 */
package com.welvozo.nas;

import android.view.View;

@SuppressWarnings("unchecked")
class SortByDateOppositeListener implements View.OnClickListener {
	final FileBrowserFragment owner;
	SortByDateOppositeListener(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
	@Override
    public void onClick(View view) {
        owner.sortOrder = SortKey.DATE_OPPOSITE;

        owner.app.setText7("Date_opp");
        // Setting this to 0 before setSelection scrolls the re-sorted list back to the first row.
        owner.browserState.limit = 0;
        owner.sortEntries();
        owner.notifyAdapter();
        owner.fileList.setSelection(owner.browserState.limit);

        owner.sortDialog.dismiss();
	}
}
