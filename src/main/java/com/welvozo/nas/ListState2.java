/*
 * Holds one list's items, offset, limit, query and load type; it starts as an empty folder list.
 */
package com.welvozo.nas;

import java.util.ArrayList;

class ListState2 {
	final ArrayList items;
	int start;
	int limit;
	String query;
	ListType loadType;

	ListState2() {
		items = new ArrayList();
		start = 0;
		limit = 0;
		query = "";
		loadType = ListType.FOLDER;
	}
}
