/*
 * Caches the child views of one song row so a recycled row skips repeated lookups.
 */
package com.welvozo.nas;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder2 {
    TextView title;
    TextView subtitle;
    TextView itemId;
    ImageView icon;
    ImageView playingIcon;
    ImageView dragHandle;

    ViewHolder2(MusicPlayActivity activity) {

    }
}
