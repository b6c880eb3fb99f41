/*
 * Selects SortKey.TYPE_OPPOSITE with the stored label "Type_opp", re-sorts, refreshes the list and
 * dismisses the sort dialog.
 */
package com.welvozo.nas;

import android.view.View;

@SuppressWarnings("unchecked")
class SortByTypeOppositeListener implements View.OnClickListener {
	final FileBrowserFragment owner;
	SortByTypeOppositeListener(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
	@Override
    public void onClick(View view) {
        owner.sortOrder = SortKey.TYPE_OPPOSITE;

        owner.app.setText7("Type_opp");
        // Setting this to 0 before setSelection scrolls the re-sorted list back to its first row.
        owner.browserState.limit = 0;
        owner.sortEntries();
        owner.notifyAdapter();
        owner.fileList.setSelection(owner.browserState.limit);

        owner.sortDialog.dismiss();
	}
}
