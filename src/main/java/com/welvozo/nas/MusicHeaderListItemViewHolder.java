/*
 * Holds a song row's title, duration and checkbox views, filled once when the row is inflated.
 */
package com.welvozo.nas;

import android.widget.CheckBox;
import android.widget.TextView;

class MusicHeaderListItemViewHolder {

	final MusicHeaderAdapter adapter;

	TextView title;
	TextView duration;
	CheckBox checkBox;

	MusicHeaderListItemViewHolder(MusicHeaderAdapter adapter) {
		this.adapter = adapter;
	}

}
