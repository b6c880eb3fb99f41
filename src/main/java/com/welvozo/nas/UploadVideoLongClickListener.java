/*
 * Starts the video picker's selection action mode on a long press, storing the returned mode on
 * UploadMediaActivity and invalidating it; a long press during an active mode is left unhandled.
 */
package com.welvozo.nas;

import android.view.View;

class UploadVideoLongClickListener implements View.OnLongClickListener {
   final UploadVideoAdapter adapter;

   UploadVideoLongClickListener(final UploadVideoAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public boolean onLongClick(final View v) {
      if (adapter.activity.actionMode != null) {
         // Returning false leaves the long press unconsumed, so the view can still treat it as an
         // ordinary click and toggle this item.
         return false;
      } else {
         adapter.activity.actionMode = adapter.activity.startActionMode(adapter.activity.actionModeCallback);
         adapter.activity.invalidateActionMode();
         return true;
      }
   }
}
