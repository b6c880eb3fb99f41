/*
 * Applies pending instant-upload changes when the user confirms. A share change adopts the new
 * share and path and records missing folders under them. A folder change adopts the new source
 * folders, first preparing the local folder and uploading pending files unless forceRefresh is
 * set. Pending toggles are then copied in, applySettings runs, and pending state is reset.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

import com.welvozo.util.AppSession;

class ConfirmChangesListener implements DialogInterface.OnClickListener{

    final InstantUploadSettingsFragment fragment;

    ConfirmChangesListener(InstantUploadSettingsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(fragment.folderChanged && fragment.shareChanged){
            fragment.shareName = fragment.newShareName;
            fragment.sharePath = fragment.newSharePath;
            if(!fragment.forceRefresh){
                // Runs before fromFolder is overwritten, so it receives both the new and the old
                // source folders.
                fragment.ensureLocalFolder(fragment.newBackupFolder,fragment.fromFolder);
                fragment.uploadPendingFiles();
            }
            fragment.fromFolder = fragment.newBackupFolder;
            fragment.insertMissingFolders(AppSession.getInstance().getUserId(),
                    fragment.shareName, fragment.sharePath, fragment.fromFolder);
        }else if(fragment.folderChanged) {
            if(!fragment.forceRefresh) {
                fragment.ensureLocalFolder(fragment.newBackupFolder, fragment.fromFolder);
                fragment.uploadPendingFiles();
            }
            fragment.fromFolder = fragment.newBackupFolder;
        }else if(fragment.shareChanged){
            fragment.shareName = fragment.newShareName;
            fragment.sharePath = fragment.newSharePath;
            // Keeps the existing source folders, since only the destination changed.
            fragment.insertMissingFolders(AppSession.getInstance().getUserId(),
                    fragment.shareName, fragment.sharePath, fragment.fromFolder);
        }

        if(fragment.wifiChanged) fragment.wifiOnly = fragment.pendingWifiOnly;
        if(fragment.photoChanged) fragment.uploadDeviceFile = fragment.pendingUploadPhoto;
        if(fragment.switchChanged) fragment.instantUploadEnabled = fragment.pendingInstantUpload;

        fragment.applySettings();

        // Runs last, after every pending value above has been read.
        fragment.resetPendingState();
    }
}
