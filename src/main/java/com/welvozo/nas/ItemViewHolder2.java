/*
 * Caches a row's child views; the adapter stores it as the row's tag so recycled rows skip
 * findViewById lookups.
 */
package com.welvozo.nas;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder2 {
	final UploadTaskAdapter adapter;
	ImageView iconView;
	TextView statusView;
	ImageView statusIconView;
	TextView titleView;
	CheckBox checkBox;

	ItemViewHolder2(UploadTaskAdapter uploadtaskadapter) {
		super();
		this.adapter = uploadtaskadapter;
	}
}
