package com.welvozo.nas;

import android.view.View;

import com.welvozo.util.MediaItem2;

/**
 * Click handler for one video picker row. The folder flag, position and title are captured at bind
 * time.
 */
class UploadVideoClickListener implements View.OnClickListener {
   final UploadVideoAdapter adapter;

   final boolean                selected;
   final int                    position;
   final VideoViewHolder holder;
   final String                 path;

   UploadVideoClickListener(final UploadVideoAdapter adapter, final boolean selected, final int position, final VideoViewHolder holder, final String path) {
      this.adapter = adapter;

      this.selected = selected;
      this.position = position;
      this.holder = holder;
      this.path = path;
   }

   @Override
   public void onClick(final View v) {
      // A folder toggles selection while action mode is active. Otherwise a title equal to
      // packageName reloads the video list, and any other title goes to showMusicFolder.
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
            } else {
               ((MediaItem2) UploadMediaActivity.mediaItems.get(position)).checked = true;
               holder.checkBox.setChecked(true);
            }
            // Recount after every toggle so the action mode title stays accurate.
            adapter.activity.updateActionModeTitle();
         } else if (path.equals(adapter.activity.packageName)) {
            adapter.activity.loadVideos();
         } else {
            adapter.activity.showMusicFolder(path);
         }

      } else {
         // When the item is video.
         // The selection CheckBox will show up only when ActionMode is showing.
         if ((adapter.activity.actionMode != null)) {
            // Get the ViewHolder from convertView of ListView
            VideoViewHolder holder = (VideoViewHolder) v.getTag();

            // Videos toggle only while action mode is active; outside it a click does nothing.
            if (((MediaItem2) UploadMediaActivity.mediaItems.get(position)).checked) {
               ((MediaItem2) UploadMediaActivity.mediaItems.get(position)).checked = false;
               holder.checkBox.setChecked(false);
            } else {
               ((MediaItem2) UploadMediaActivity.mediaItems.get(position)).checked = true;
               holder.checkBox.setChecked(true);
            }
            adapter.activity.updateActionModeTitle();
         }
      }
   }
}
