/*
 * Starts the photo picker's selection action mode on a long press, storing the returned mode on
 * UploadMediaActivity and invalidating it; a long press while a mode is already active is left
 * unhandled.
 */
package com.welvozo.nas;

import android.view.View;

class UploadPhotoLongClickListener implements View.OnLongClickListener {
   final UploadPhotoAdapter adapter;

   UploadPhotoLongClickListener(final UploadPhotoAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public boolean onLongClick(final View v) {
      if (adapter.activity.actionMode != null) {
         // Returning false leaves the long press unconsumed, so the view can still treat the press
         // as an ordinary click and the click listener toggles this item.
         return false;
      } else {
         adapter.activity.actionMode = adapter.activity.startActionMode(adapter.activity.actionModeCallback);
         adapter.activity.invalidateActionMode();
         return true;
      }
   }
}
