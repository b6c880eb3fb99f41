/*
 * Holds the three child views of one grid row, so a recycled row skips repeated view lookups.
 */
package com.welvozo.nas;

import android.widget.ImageView;
import android.widget.LinearLayout;

class FolderItemHolder {
    final FolderContentAdapter adapter;
    LinearLayout folderMask;
    ImageView photoImage;
    ImageView selectImage;
    
    FolderItemHolder(FolderContentAdapter folderAdapter) {
        adapter = folderAdapter;
    }
}
