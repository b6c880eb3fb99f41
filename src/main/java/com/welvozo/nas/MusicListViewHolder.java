/*
 * Holds a list row's icon, title, subtitle and checkbox views, kept as the row's tag for reuse.
 */
package com.welvozo.nas;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class MusicListViewHolder {

	final MusicListAdapter adapter;

	ImageView icon;
	TextView title;
	TextView subtitle;
	CheckBox checkBox;

	MusicListViewHolder(MusicListAdapter adapter) {
		this.adapter = adapter;
	}

}
