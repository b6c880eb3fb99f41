/*
 * Caches one video row's title, subtitle, icon and checkbox views and is stored as the row view's
 * tag.
 */
package com.welvozo.nas;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder4 {
final VideoListAdapter adapter;
CheckBox checkBox;
TextView subtitle;
ImageView icon;
TextView title;

ViewHolder4(VideoListAdapter videoListAdapter)
{
super();
adapter = videoListAdapter;
}
}
