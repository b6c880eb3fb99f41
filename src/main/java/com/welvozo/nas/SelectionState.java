package com.welvozo.nas;

// to keep list view position after sort or rename
class SelectionState{
	/**
	 * Index of the first visible row; zero means the top of the list.
	 */
	int position = 0;
}
