/*
 * Choices 0, 1 and 2 clear the fragment, store the label Song, Artist or Folder through setText3
 * and load that listing; any other choice only dismisses the dialog, which happens in every case.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class SortOptionClickListener implements DialogInterface.OnClickListener {

	final ItemListFragment fragment;

	SortOptionClickListener(ItemListFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		switch(which) {
			case 0:
				fragment.clearAll();
				fragment.appState.setText3("Song");
				fragment.loadSongs();
				break;
			case 1:
				fragment.clearAll();
				fragment.appState.setText3("Artist");
				fragment.loadArtists();
				break;
			case 2:
				fragment.clearAll();
				fragment.appState.setText3("Folder");
				fragment.loadFolders();
				break;
		}
		dialog.dismiss();
	}

}
