/*
 * Dialog button handler held by a download task fragment; its click runs no code of its own.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener {
    final DownloadTaskFragment host;

    DismissDialogListener2(DownloadTaskFragment fragment) {
        host = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
