package com.welvozo.nas;

import android.view.View;

class SizeSortClickListener implements View.OnClickListener{

	final FileBrowserFragment2 fragment;

	SizeSortClickListener(FileBrowserFragment2 fragment){
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.sortKey = SortKey.SIZE;
		FileBrowserFragment2.selectionState.position = 0; // reset viewing list position
		// Items are sorted before the reload so the refreshed list shows the new order from the
		// top.
		fragment.sortItems();
		fragment.reloadList();
		fragment.listView.setSelection(FileBrowserFragment2.selectionState.position);
		fragment.sortDialog.dismiss();
	}
	
}
