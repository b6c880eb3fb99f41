/*
 * Listener for a dialog button whose body is empty, so a click only triggers the dialog's own
 * closing behaviour.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

/**
 * AlertDialog click listener
 */
class DismissDialogListener4 implements DialogInterface.OnClickListener {

    final UploadActivity activity;

    DismissDialogListener4(UploadActivity fragment) {
        activity = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
