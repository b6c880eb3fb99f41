/*
 * Tracks the photo-upload checkbox once the UI is ready, keeping a pending value and a changed
 * flag that drive the save button.
 */
package com.welvozo.nas;

import android.widget.CompoundButton;

/**
 * CompoundButton.OnCheckedChangeListener
 */
class ShareCheckListener implements CompoundButton.OnCheckedChangeListener {

    final InstantUploadSettingsFragment activity;

    ShareCheckListener(InstantUploadSettingsFragment fragment) {
        activity = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (activity.uiReady) {
            if (activity.photoCheckBox.isChecked()) {
                activity.pendingUploadPhoto = true;
                activity.forceRefresh = true;

            } else {
                activity.pendingUploadPhoto = false;
                activity.forceRefresh = false;
            }

            // photoChanged is true only when the pending choice differs from the saved
            // uploadDeviceFile value, so ticking then unticking leaves it false.
            activity.photoChanged = activity.uploadDeviceFile != activity.pendingUploadPhoto;
            activity.updateSaveButton();
        }
    }
}
