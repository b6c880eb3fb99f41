/*
 * Caches one task row's child views so TaskListAdapter can rebind a recycled row without looking
 * them up again.
 */
package com.welvozo.nas;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class DownloadViewHolder
{
  TextView title;
  TextView status;
  ImageView icon;
  ImageView statusIcon;
  CheckBox checkBox;
  final TaskListAdapter adapter;
  
  DownloadViewHolder(TaskListAdapter adapter) {
	  this.adapter = adapter;
}
}
