/*
 * Confirms the folder chosen in the picker. folderPath and folderTitle become the browse state,
 * which is returned as the selection before the activity finishes.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class SaveFolderSelectionListener implements DialogInterface.OnClickListener{

    final SelectToFolderActivity activity;

    SaveFolderSelectionListener(SelectToFolderActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.browseState.path = activity.folderPath;
        activity.browseState.view = activity.folderTitle;
        activity.returnSelection(SelectToFolderActivity.browseState.share,SelectToFolderActivity.browseState.path);
        activity.finish();
    }
}
