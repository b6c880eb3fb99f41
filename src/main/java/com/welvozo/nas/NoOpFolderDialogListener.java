/*
 * Dialog-button handler for the folder picker whose onClick is empty, so selecting that button
 * changes nothing in the activity.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class NoOpFolderDialogListener implements DialogInterface.OnClickListener{

    final SelectToFolderActivity activity;

    NoOpFolderDialogListener(SelectToFolderActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
