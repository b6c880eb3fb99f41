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
        owner.sortType = SortType.DATE_OPPOSITE;

        owner.sortPrefs.saveSortType("Date_opp");
        owner.state.position = 0;
        owner.sortFiles();
        owner.updateListView();
        owner.listView.setSelection(owner.state.position);

        owner.sortPopup.dismiss();
	}
}
