/*
 * Holds the child views of one folder grid cell, kept as the cell's tag so getView can reuse them.
 */
package com.welvozo.nas;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class FolderGridHolder {
	final FolderGridAdapter adapter;

	ImageView photo;
	ImageView selectedMark;
	LinearLayout maskLayout;
	TextView titleView;
	TextView countView;
	CheckBox checkBox;

	FolderGridHolder(FolderGridAdapter gridAdapter) {
		adapter = gridAdapter;
	}
}
