/*
 * Holds the four widgets of one file list row, so the adapter looks them up once per inflated
 * view.
 */
package com.welvozo.nas;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class FileItemViewHolder2
{
    TextView titleView;
    TextView detailView;
    ImageView iconView;
    CheckBox checkBox;

    final FileListAdapter2 adapter;

    FileItemViewHolder2(FileListAdapter2 o)
    {
        adapter = o;
    }
}
