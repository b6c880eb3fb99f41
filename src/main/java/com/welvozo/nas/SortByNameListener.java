package com.welvozo.nas;

import android.view.View;

@SuppressWarnings("unchecked")
class SortByNameListener implements View.OnClickListener {
	final FileBrowserFragment owner;
	SortByNameListener(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
	@Override
    public void onClick(View view) {
		owner.sortType = SortType.NAME;
        owner.sortPrefs.saveSortType("Name");
        owner.state.position = 0;
        owner.sortFiles();
        owner.updateListView();
        owner.listView.setSelection(owner.state.position);
        owner.sortPopup.dismiss();
	}
}
