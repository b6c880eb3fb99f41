/*
 * Dialog click handler that deletes the fragment's selected items on any button, since which is
 * not checked.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class ConfirmDialogListener2 implements DialogInterface.OnClickListener {
    final DownloadTaskFragment owner;

    ConfirmDialogListener2(DownloadTaskFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.deleteSelectedItems();
    }
}
