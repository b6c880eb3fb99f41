/*
 * Mutable holder for a photo list's items, selection, page items, total, page, path and mode,
 * starting on FOLDER page 0.
 */
package com.welvozo.nas;

import java.util.ArrayList;
import java.util.List;

public class NasListState {
	final List items;
	final List selectedItems;
	ArrayList pageItems;
	int count;
	int page;
	String path;
	PhotoListSource mode;
	public NasListState(){
		items = new ArrayList();
		selectedItems = new ArrayList();
		pageItems = new ArrayList();
		count = 0;
		page = 0;
		mode = PhotoListSource.FOLDER;
		path = "";
	}
}
