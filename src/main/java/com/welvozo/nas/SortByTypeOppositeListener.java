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
        owner.sortType = SortType.TYPE_OPPOSITE;

        owner.sortPrefs.saveSortType("Type_opp");
        owner.state.position = 0;
        owner.sortFiles();
        owner.updateListView();
        owner.listView.setSelection(owner.state.position);

        owner.sortPopup.dismiss();
	}
}
