/*
 * Holds a list row's checkbox, icon and two text views; stored in the row's tag so recycled rows
 * skip view lookups.
 */
package com.welvozo.nas;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class MusicItemViewHolder {
	final FirstTabFragment fragment;

	CheckBox checkBox;
	ImageView icon;
	TextView title;
	TextView subtitle;

	MusicItemViewHolder(final FirstTabFragment externalFrag) {
		fragment = externalFrag;
	}
}
