package com.welvozo.nas;

import android.content.DialogInterface;

/**
 * Applies the sort dialog choice: 0 sorts by song, 1 by artist, 2 by folder. Each choice clears
 * the list before storing the sort type.
 */
class SortOptionClickListener implements DialogInterface.OnClickListener {

	final ItemListFragment fragment;

	SortOptionClickListener(ItemListFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		switch(which) {
			case 0:
				fragment.clearMusicList();
				fragment.musicSettings.setSortType("Song");
				fragment.sortBySong();
				break;
			case 1:
				fragment.clearMusicList();
				fragment.musicSettings.setSortType("Artist");
				fragment.sortByArtist();
				break;
			case 2:
				fragment.clearMusicList();
				fragment.musicSettings.setSortType("Folder");
				fragment.sortByFolder();
				break;
		}
		// Any other index changes nothing, but the dialog is still closed.
		dialog.dismiss();
	}

}
