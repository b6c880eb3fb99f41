/*
 * Handles choosing ascending size order: it sets the sort key, resets the saved scroll position to
 * zero, re-sorts and redraws the list, scrolls to the top, then closes the sort dialog.
 */
package com.welvozo.nas;

import android.view.View;

class SizeSortClickListener implements View.OnClickListener{

	final FileBrowserFragment2 fragment;

	SizeSortClickListener(FileBrowserFragment2 fragment){
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.sortType = SortKey.SIZE;
		FileBrowserFragment2.listPosition.position = 0; // reset viewing list position
		fragment.sortItems();
		fragment.refreshList();
		fragment.listView.setSelection(FileBrowserFragment2.listPosition.position);
		fragment.sortDialog.dismiss();
	}
	
}
