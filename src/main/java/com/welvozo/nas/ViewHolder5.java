/*
 * Caches one music row's title, subtitle, icon and checkbox views, so MusicListAdapter2 looks them
 * up once per inflated row.
 */
package com.welvozo.nas;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

// holds the views of a list row
class ViewHolder5 {

    TextView titleView;
    TextView subtitleView;
    ImageView iconView;
    CheckBox checkBox;
    final MusicListAdapter2 adapter;
    ViewHolder5(MusicListAdapter2 adapter){
        this.adapter = adapter;
    }

}
