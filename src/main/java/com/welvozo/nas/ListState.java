/*
 * Holds one listing's items with page counters, status text and a loaded flag.
 */
package com.welvozo.nas;

import java.util.ArrayList;

class ListState {
	final ArrayList items = new ArrayList();
	int pageCount = 0;
	int pageIndex = 0;
	String status = "";
	String message = "";
	boolean loaded = false;
}
