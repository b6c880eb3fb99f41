/*
 * Caches one list row's checkbox, icon and two text views so recycled rows skip repeated
 * findViewById lookups.
 */
package com.welvozo.nas;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	 CheckBox checkBox;
	 ImageView iconView;
	 TextView textView;
	 TextView titleView;
	 final FileListAdapter3 adapter;

	ViewHolder(FileListAdapter3 adapter) {
		this.adapter = adapter;
	}
}
