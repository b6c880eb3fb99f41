/*
 * Tracks the Wi-Fi-only checkbox once the UI is ready, storing the pending choice and whether it
 * differs from the saved wifiOnly value, which the save button uses.
 */
package com.welvozo.nas;

import android.widget.CompoundButton;

import com.zyxel.zCloud.R;

/**
 * CompoundButton.OnCheckedChangeListener
 */
class WifiSettingsCheckListener implements CompoundButton.OnCheckedChangeListener {

    final InstantUploadSettingsFragment activity;

    WifiSettingsCheckListener(InstantUploadSettingsFragment fragment) {
        activity = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (activity.uiReady) {
            if (activity.wifiCheckBox.isChecked()) {
                activity.pendingWifiOnly = true;

            } else {
                activity.pendingWifiOnly = false;
                // Unchecking warns the user about the Wi-Fi setting; checking shows nothing.
                activity.showWarningDialog(activity.getString(R.string.notify_user_about_wifi_settings));
            }

            // Compares against the saved value, so toggling back to it clears the flag.
            activity.wifiChanged = activity.wifiOnly != activity.pendingWifiOnly;
            activity.updateSaveButton();
        }
    }
}
