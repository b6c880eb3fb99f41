/*
 * Opens a folder when its list row is clicked, using the name, path and owner captured when the
 * row was bound.
 */
package com.welvozo.nas;

import android.view.View;

class FolderItemClickListener implements View.OnClickListener {
    final FolderListAdapter adapter;
    final String folderName;
    final String folderPath;
    final String folderOwner;

    FolderItemClickListener(FolderListAdapter adapter, String folderName, String folderPath, String folderOwner){
        this.adapter = adapter;
        this.folderName = folderName;
        this.folderPath = folderPath;
        this.folderOwner = folderOwner;
    }

    @Override
    public void onClick(View v) {
        // Set before loadFolder so that the chosen name is already on the activity while the load
        // runs.
        adapter.activity.folderName = folderName;
        adapter.activity.loadFolder(folderPath, folderOwner);
    }
}
