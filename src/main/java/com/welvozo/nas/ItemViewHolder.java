/*
 * Holds the thumbnail, the two text views and the checkbox of one list row. FileItemClickListener2
 * reads it from the row view's tag to toggle the checkbox.
 */
package com.welvozo.nas;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder {
	@SuppressWarnings("unchecked")
	final FileListHolder owner;
	ItemViewHolder(final FileListHolder owner) {
		this.owner = owner;
	}
	@SuppressWarnings("unchecked")
	ImageView thumbnail;
	@SuppressWarnings("unchecked")
	TextView nameText;
	@SuppressWarnings("unchecked")
	TextView detailText;
    @SuppressWarnings("unchecked")
    CheckBox checkBox;
    
}
