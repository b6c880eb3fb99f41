/*
 * Holds the child views of one date grid cell, stored as the cell's tag so recycled cells can skip
 * the lookups.
 */
package com.welvozo.nas;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class DateGridHolder {
	final PhotoDateGridAdapter adapter;

	ImageView photo;
	ImageView selectedMark;
	TextView title;
	CheckBox checkBox;

	DateGridHolder(PhotoDateGridAdapter gridAdapter) {
		adapter = gridAdapter;
	}
}
