/*
 * Caches a row's child views once after inflation, so rebinding a recycled row needs no repeated
 * findViewById lookups.
 */
package com.welvozo.nas;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class FileItemViewHolder{
	final FileListAdapter adapter;
	
	TextView title;
	TextView summary;
	ImageView icon;
	CheckBox checkBox;
	
	FileItemViewHolder(FileListAdapter adapter){
		this.adapter = adapter;
	}
}
