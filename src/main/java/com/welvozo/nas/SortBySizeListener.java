package com.welvozo.nas;

import android.view.View;

@SuppressWarnings("unchecked")
class SortBySizeListener implements View.OnClickListener {
	final FileBrowserFragment owner;
	SortBySizeListener(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
	@Override
    public void onClick(View view) {
        owner.sortType = SortType.SIZE;
        owner.sortPrefs.saveSortType("Size");
        owner.state.position = 0;
        owner.sortFiles();
        owner.updateListView();
        owner.listView.setSelection(owner.state.position);
        owner.sortPopup.dismiss();
	}
}
