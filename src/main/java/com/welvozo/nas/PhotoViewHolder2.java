/*
 * Caches a grid cell's child views; it is stored as the cell's tag so recycled cells skip the
 * lookups.
 */
package com.welvozo.nas;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class PhotoViewHolder2 {
	final PhotoGridAdapter2 adapter;
	
	TextView title;
	ImageView photoImage;
	CheckBox checkBox;
	ImageView selectImage;
	
	PhotoViewHolder2(PhotoGridAdapter2 adapter) {
		this.adapter = adapter;
	}
}
