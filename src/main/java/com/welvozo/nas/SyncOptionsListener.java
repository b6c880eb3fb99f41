/*
 * Discards unconfirmed upload-setting changes. It restores the folder labels from the saved share,
 * path and source folders, and flips each changed control back. It then clears the pending values
 * and change flags and redraws.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class SyncOptionsListener implements DialogInterface.OnClickListener{

    final InstantUploadSettingsFragment fragment;

    SyncOptionsListener(InstantUploadSettingsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){

        fragment.toFolderText.setText(fragment.shareName + fragment.sharePath);
        fragment.fromFolderText.setText(fragment.fromFolder);

        // A changed control is simply inverted along with its field: a checked wifi box becomes
        // unchecked with wifiOnly false, and an unchecked box the reverse.
        if(fragment.wifiChanged){
            // uiReady stays false only while a control is being flipped back here.
            fragment.uiReady = false;
            if(fragment.wifiCheckBox.isChecked()){
                fragment.wifiCheckBox.setChecked(false);
                fragment.wifiOnly = false;
            }else{
                fragment.wifiCheckBox.setChecked(true);
                fragment.wifiOnly = true;
            }
            fragment.uiReady = true;
        }
        if(fragment.photoChanged){
            fragment.uiReady = false;
            if(fragment.photoCheckBox.isChecked()){
                fragment.photoCheckBox.setChecked(false);
                fragment.uploadDeviceFile = false;
            }else{
                fragment.photoCheckBox.setChecked(true);
                fragment.uploadDeviceFile = true;
            }
            fragment.uiReady = true;
        }
        if(fragment.switchChanged){
            fragment.uiReady = false;
            if(fragment.instantUploadSwitch.isChecked()){
                fragment.instantUploadSwitch.setChecked(false);
                fragment.instantUploadEnabled = false;
            }else{
                fragment.instantUploadSwitch.setChecked(true);
                fragment.instantUploadEnabled = true;
            }
            fragment.uiReady = true;
        }
        // Pending values and change flags are cleared only after the flips, which read those
        // flags.
        fragment.resetPendingState();
        fragment.clearChangeFlags();

        fragment.refreshViews();
    }
}
