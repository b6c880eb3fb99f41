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
        owner.sortType = SortType.DATE;
        owner.sortPrefs.saveSortType("Date");
        owner.state.position = 0;
        owner.sortFiles();
        owner.updateListView();
        owner.listView.setSelection(owner.state.position);
        owner.sortPopup.dismiss();
	}
}
