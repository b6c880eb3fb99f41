package com.welvozo.nas;

import android.view.View;

import com.welvozo.util.MediaItem2;

/**
 * Click handler for one upload grid cell. The folder flag and position are captured when the cell
 * is bound.
 */
class UploadPhotoClickListener implements View.OnClickListener {
   final UploadPhotoAdapter adapter;

   final boolean selected;
   final int     position;
   final PhotoViewHolder holder;
   /**
    * Holds the item title, since the adapter passes the title here.
    */
   final String  path;

   UploadPhotoClickListener(final UploadPhotoAdapter adapter, final boolean selected, final int position, final PhotoViewHolder holder, final String path) {
      this.adapter = adapter;

      this.selected = selected;
      this.position = position;
      this.holder = holder;
      this.path = path;
   }

   @Override
   public void onClick(final View v) {
      // A folder toggles selection while action mode is active. Otherwise a title equal to
      // packageName reloads the photo list, and any other title opens that folder.
      if (selected == true) {
         // When the item is folder.
         // The item will be handle that folder function when ActionMode is not
         // work. If ActionMode is work, it means the user wants to selecting
         // any items.

         if (adapter.activity.actionMode != null) {
            // Selecting mode, select this item
            if (((MediaItem2) UploadMediaActivity.mediaItems.get(position)).checked) {
               ((MediaItem2) UploadMediaActivity.mediaItems.get(position)).checked = false;
               holder.checkBox.setChecked(false);
               holder.selectIcon.setVisibility(View.INVISIBLE);
            } else {
               ((MediaItem2) UploadMediaActivity.mediaItems.get(position)).checked = true;
               holder.checkBox.setChecked(true);
               holder.selectIcon.setVisibility(View.VISIBLE);
            }
            // Recount after every toggle so the action mode title matches the checked flags.
            adapter.activity.updateActionModeTitle();

         } else if (path.equals(adapter.activity.packageName)) {
            adapter.activity.loadPhotos();
         } else {
            adapter.activity.openFolder(path);
         }

      } else {
         // When the item is photo.
         // The selection CheckBox will show up only when ActionMode is showing.
         if (adapter.activity.actionMode != null) {
            // Get the ViewHolder from convertView of ListView
            PhotoViewHolder holder = (PhotoViewHolder) v.getTag();

            // Photos react only while action mode is active; outside it a click does nothing.
            if (((MediaItem2) UploadMediaActivity.mediaItems.get(position)).checked) {
               ((MediaItem2) UploadMediaActivity.mediaItems.get(position)).checked = false;
               holder.checkBox.setChecked(false);
               holder.selectIcon.setVisibility(View.INVISIBLE);
            } else {
               ((MediaItem2) UploadMediaActivity.mediaItems.get(position)).checked = true;
               holder.checkBox.setChecked(true);
               holder.selectIcon.setVisibility(View.VISIBLE);
            }
            adapter.activity.updateActionModeTitle();
         }

      }
   }
}
