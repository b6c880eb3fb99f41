/*
 * Groups the four child views of one device row so getView can set them together.
 */
package com.welvozo.nas;

import android.widget.ImageView;
import android.widget.TextView;

class NasItemHolder {
    final NasListAdapter adapter;
    ImageView icon;
    TextView hostname;
    TextView ip;
    TextView rememberBadge;
    
    NasItemHolder(NasListAdapter listAdapter) {
        adapter = listAdapter;
    }
}
