/*
 * Caches the title, subtitle, icon and checkbox views of one video row, plus the adapter that
 * created it, stored as the row's tag.
 */
package com.welvozo.nas;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class VideoViewHolder {
   final UploadVideoAdapter activity;

   TextView  title;
   TextView  subtitle;
   ImageView icon;
   CheckBox  checkBox;

   VideoViewHolder(final UploadVideoAdapter activity) {
      this.activity = activity;
   }
}
