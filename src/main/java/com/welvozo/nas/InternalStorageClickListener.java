/*
 * Selects internal storage: checks its radio, unchecks the SD card radio by hand, stores the
 * choice in the shared static field, saves it and refreshes the destination path.
 */
package com.welvozo.nas;

import android.view.View;

/**
 * View.OnClickListener
 */
class InternalStorageClickListener implements View.OnClickListener {

    final InstantUploadSettingsFragment activity;

    InternalStorageClickListener(InstantUploadSettingsFragment fragment) {
        activity = fragment;
    }

    @Override
    public void onClick(View view) {
        activity.internalRadio.setChecked(true);
        activity.sdcardRadio.setChecked(false);
        InstantUploadSettingsFragment.storagePosition = "internal";
        activity.saveStoragePosition();
        activity.updateDestPath();
    }
}
