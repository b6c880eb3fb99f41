package com.welvozo.nas;

import android.content.DialogInterface;

/**
 * Handle the delete tasks confirm action to start the delete process.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
   final UploadTaskFragment2 fragment;

   DeleteConfirmListener(final UploadTaskFragment2 fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(final DialogInterface dialogInterface, final int id) {
      // Deletion runs only after this confirmation, using the tasks checked at that moment.
      fragment.deleteSelectedTasks();
   }
}
