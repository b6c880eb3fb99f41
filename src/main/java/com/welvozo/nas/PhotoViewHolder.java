/*
 * Caches the image, folder mask, selection icon, title, count and checkbox views of one photo grid
 * cell, plus the adapter that created it, so a recycled cell skips repeated view lookups.
 */
package com.welvozo.nas;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class PhotoViewHolder {
   final UploadPhotoAdapter adapter;

   ImageView    image;
   LinearLayout folderMask;
   ImageView    selectIcon;
   TextView     title;
   TextView     count;
   CheckBox     checkBox;

   PhotoViewHolder(final UploadPhotoAdapter adapter) {
      this.adapter = adapter;
   }
}
