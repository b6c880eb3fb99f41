/*
 * Holds references to one download list row's title, text, icon, thumbnail and checkbox views,
 * together with the adapter that owns the row.
 */
package com.welvozo.nas;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

// 記錄 item view
class FileItemHolder {
    final DownloadListAdapter owner;

    TextView titleView;
    TextView textView;
    ImageView iconView;
    ImageView thumbView;
    CheckBox checkBox;

    FileItemHolder(DownloadListAdapter owner){
        this.owner = owner;
    }
}
