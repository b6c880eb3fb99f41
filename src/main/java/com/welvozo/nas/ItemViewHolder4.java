/*
 * Holds the title, text, icon and checkbox views of one FolderAdapter row, read back later from
 * the row's tag.
 */
package com.welvozo.nas;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

// 記錄 item view
class ItemViewHolder4 {
    final FolderAdapter owner;

    TextView titleView;
    TextView textView;
    ImageView iconView;
    CheckBox checkBox;

    ItemViewHolder4(FolderAdapter owner){
        this.owner = owner;
    }
}
