/*
 * Holds one list row's title, text, icon and checkbox views so FileListAdapter4 looks them up once
 * when inflating and reuses them when the row is recycled.
 */
package com.welvozo.nas;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder3 {
    TextView title;
    TextView text;
    ImageView icon;
    CheckBox checkBox;
    final FileListAdapter4 adapter;

    ViewHolder3(FileListAdapter4 fileListAdapter4) {
        this.adapter = fileListAdapter4;
    }
}
