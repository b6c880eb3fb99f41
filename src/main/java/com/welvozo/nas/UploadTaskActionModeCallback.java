package com.welvozo.nas;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.zyxel.zCloud.R;

/**
 * Runs the contextual action bar for the upload task list. Creating the mode inflates its menu,
 * records the mode on UploadTaskFragment2, sets the "N selected" title and switches the fragment
 * into selection mode. Each invalidation re-evaluates which of select all, deselect all and delete
 * are visible from the current checked count. Menu clicks are forwarded to the fragment, and
 * destroying the mode clears every selection and drops the fragment's reference.
 */
class UploadTaskActionModeCallback implements ActionMode.Callback {
   final UploadTaskFragment2 fragment;

   UploadTaskActionModeCallback(final UploadTaskFragment2 fragment) {
      this.fragment = fragment;
   }

   @Override
   public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      boolean rtn = true;

      switch (item.getItemId()) {

      case R.id.select_all:
         fragment.selectAll();
         break;

      case R.id.deselect_all:
         fragment.deselectAll();
         break;

      case R.id.action_delete:
         fragment.showDeleteConfirm();
         break;

      default:
         // Returning false reports the item as unhandled for any id this menu does not handle.
         rtn = false;
         break;
      }

      return rtn;
   }

   @Override
   public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      MenuInflater inflater = mode.getMenuInflater();
      inflater.inflate(R.menu.downloadtask_action_mode, menu);
      // The mode must be stored before the title is set, because the next line reads it back
      // through fragment.actionMode.
      fragment.actionMode = mode;
      fragment.actionMode.setTitle(fragment.countSelected() + " " + fragment.getString(R.string.selected));
      fragment.enterSelectionMode();
      return true;
   }

   @Override
   public void onDestroyActionMode(ActionMode mode) {
      fragment.clearSelection();
      // Nulling the reference after clearSelection turns later finishActionMode and
      // updateActionModeTitle calls into no-ops until a new mode is created.
      fragment.actionMode = null;
   }

   @Override
   public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

      // Check if all items are selected
      if (fragment.countSelected() == UploadTaskFragment2.tasks.size()) {
         // With 3 tasks and all 3 checked, only deselect all is offered; an empty task list also
         // matches here because 0 equals 0.
         menu.findItem(R.id.select_all).setVisible(false);
         menu.findItem(R.id.deselect_all).setVisible(true);
      } else {
         menu.findItem(R.id.select_all).setVisible(true);
         menu.findItem(R.id.deselect_all).setVisible(false);
      }

      // Check if none item is selected, should hide the confirm button
      if (fragment.countSelected() == 0) {
         // Delete is hidden when nothing is checked, so deleteSelectedTasks is reached only from a
         // non-empty selection through this menu.
         menu.findItem(R.id.action_delete).setVisible(false);
      } else {
         menu.findItem(R.id.action_delete).setVisible(true);
      }

      return true;
   }
}
