/*
 * Shared state of the photo grid: its item lists, path, first visible position and source.
 */
package com.welvozo.nas;

import java.util.ArrayList;

class PhotoListState {
	ArrayList items = new ArrayList();
	ArrayList altItems = new ArrayList();
	int path = 0;
	int firstVisible = 0;
	
	PhotoListSource source;
}
