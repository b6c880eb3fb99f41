/*
 * Dialog button listener bound to a DeleteConfirmDialogFragment; its click handler performs no
 * action and changes no state.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class CancelDialogListener3 implements android.content.DialogInterface.OnClickListener {
    final DeleteConfirmDialogFragment owner;

    CancelDialogListener3(DeleteConfirmDialogFragment deletedialogfragment) {
        owner = deletedialogfragment;
    }

    public void onClick(DialogInterface dialoginterface, int i) {}
}
