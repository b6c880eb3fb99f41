/*
 * Switches the storage choice to external: it flips the two radio buttons, saves the position and
 * refreshes the destination path.
 */
package com.welvozo.nas;

import android.view.View;

class ExternalStorageSelectListener implements View.OnClickListener {

    final InstantUploadSettingsFragment fragment;

    ExternalStorageSelectListener(InstantUploadSettingsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.internalRadio.setChecked(false);
        fragment.sdcardRadio.setChecked(true);
        // This is a static field, so every fragment instance sees it. It is set before saving and
        // updating so that both use the new value.
        InstantUploadSettingsFragment.storagePosition = "external";
        fragment.saveStoragePosition();
        fragment.updateDestPath();
    }
}
