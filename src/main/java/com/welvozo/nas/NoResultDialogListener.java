/*
 * Handles the OK button of the no-result dialog; the click does nothing more, and the button
 * closes the dialog.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class NoResultDialogListener
  implements DialogInterface.OnClickListener
{
  final MediaListFragment fragment;
  
  NoResultDialogListener(MediaListFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public void onClick(DialogInterface dialog, int id) {}
}
