/*
 * Holds an album header's icon, title, song count and checkbox views; stored as the header view's
 * tag for reuse.
 */
package com.welvozo.nas;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class MusicHeaderViewHolder {

	final MusicHeaderAdapter adapter;

	ImageView icon;
	TextView title;
	TextView count;
	CheckBox checkBox;

	MusicHeaderViewHolder(MusicHeaderAdapter adapter) {
		this.adapter = adapter;
	}

}
