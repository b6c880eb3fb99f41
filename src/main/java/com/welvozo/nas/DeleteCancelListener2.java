/*
 * Handles the Cancel button of the delete confirmation dialog; its click takes no action, so the
 * task selection and action mode stay unchanged.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class DeleteCancelListener2 implements DialogInterface.OnClickListener {
   final UploadTaskFragment2 fragment;

   DeleteCancelListener2(final UploadTaskFragment2 fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(final DialogInterface dialogInterface, final int id) {}
}
