/*
 * Holds the title, text and icon views of one folder-picker row, stored as that row's tag.
 */
package com.welvozo.nas;

import android.widget.ImageView;
import android.widget.TextView;

// 記錄 item view
class FolderItemHolder2 {
    final FolderListAdapter adapter;
    TextView titleView;
    TextView textView;
    ImageView iconView;

    FolderItemHolder2(FolderListAdapter adapter){
        this.adapter = adapter;
    }
}
