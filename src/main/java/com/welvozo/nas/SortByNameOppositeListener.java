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
        owner.sortType = SortType.NAME_OPPOSITE;
        owner.sortPrefs.saveSortType("Name_opp");
        owner.state.position = 0;
        owner.sortFiles();
        owner.updateListView();
        owner.listView.setSelection(owner.state.position);
        owner.sortPopup.dismiss();
	}
}
