/*
 * Runs the typed search when Search is tapped. The scroll position is reset to 0, searchVideos
 * fills the list, and the adapter is rebuilt so the list scrolls back to the top.
 */
package com.welvozo.nas;

import android.content.DialogInterface;
import android.widget.EditText;

class SearchDialogListener implements DialogInterface.OnClickListener {
	final AppContext fragment;
	final EditText searchInput;
	
	SearchDialogListener(AppContext fragment, EditText searchInput) {
		this.fragment = fragment;
		this.searchInput = searchInput;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		AppContext.listState.count = 0;
		this.fragment.searchVideos(searchInput.getText().toString());
		this.fragment.bindAdapter();
		this.fragment.hideLoading();
	}
}
