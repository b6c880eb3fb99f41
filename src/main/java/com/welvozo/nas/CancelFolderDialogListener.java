/*
 * Dialog-button handler for the folder picker whose onClick is empty, so choosing that button
 * changes no activity state.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class CancelFolderDialogListener implements DialogInterface.OnClickListener{

    final SelectToFolderActivity activity;

    CancelFolderDialogListener(SelectToFolderActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
