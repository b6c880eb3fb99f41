package com.welvozo.nas;

import android.view.View;

@SuppressWarnings("unchecked")
class SortBySizeOppositeListener implements View.OnClickListener {
	final FileBrowserFragment owner;
	SortBySizeOppositeListener(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
	@Override
    public void onClick(View view) {
        owner.sortType = SortType.SIZE_OPPOSITE;

        owner.sortPrefs.saveSortType("Size_opp");
        owner.state.position = 0;
        owner.sortFiles();
        owner.updateListView();
        owner.listView.setSelection(owner.state.position);

        owner.sortPopup.dismiss();
	}
}
