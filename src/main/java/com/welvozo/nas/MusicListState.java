package com.welvozo.nas;

import com.welvozo.util.MediaType;

import java.util.ArrayList;
import java.util.List;

/**
 * List state shared by the adapters and listeners through ItemListFragment.musicState. It starts as
 * a folder view on page 0.
 */
class MusicListState {

	List musicItems = new ArrayList();
	List folders = new ArrayList();
	List displayItems = new ArrayList();
	List headerItems = new ArrayList();
	int currentPage = 0;
	int scrollPosition = 0;
	String currentPath = "";
	MediaType listType = MediaType.FOLDER;

}
