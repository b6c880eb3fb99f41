package com.welvozo.nas;

import android.view.View;

@SuppressWarnings("unchecked")
class SortByTypeListener implements View.OnClickListener {
	final FileBrowserFragment owner;
	SortByTypeListener(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
	@Override
    public void onClick(View view) {
        owner.sortType = SortType.TYPE;
        owner.sortPrefs.saveSortType("Type");
        owner.state.position = 0;
        owner.sortFiles();
        owner.updateListView();
        owner.listView.setSelection(owner.state.position);
        owner.sortPopup.dismiss();
	}
}
