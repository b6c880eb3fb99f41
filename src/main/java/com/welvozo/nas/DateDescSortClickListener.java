package com.welvozo.nas;

import android.view.View;

class DateDescSortClickListener implements View.OnClickListener{

	final FileBrowserFragment2 fragment;

	DateDescSortClickListener(FileBrowserFragment2 fragment){
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Same steps as the ascending date sort, with only the key reversed; keep the reset, sort,
		// reload order.
		fragment.sortKey = SortKey.DATE_OPPOSITE;
		FileBrowserFragment2.selectionState.position = 0; // reset viewing list position
		fragment.sortItems();
		fragment.reloadList();
		fragment.listView.setSelection(FileBrowserFragment2.selectionState.position);
		fragment.sortDialog.dismiss();
	}
}
