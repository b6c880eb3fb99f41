/*
 * Handles the instant-upload switch. Turning it on either loads the stored settings for this
 * device, or resets them and starts the server query chain. Turning it off asks first if uploads
 * are pending; otherwise it hides the option rows, clears finished uploads, saves the record and
 * broadcasts the change. The switch is forced back off when the user is not logged in, or when an
 * SD card is required but absent.
 */
package com.welvozo.nas;

import android.view.View;
import android.widget.CompoundButton;

import com.welvozo.util.AppSession;
import com.zyxel.zCloud.R;

/**
 * CompoundButton.OnCheckedChangeListener
 */
class NasSwitchCheckListener implements CompoundButton.OnCheckedChangeListener {

    final InstantUploadSettingsFragment activity;

    NasSwitchCheckListener(InstantUploadSettingsFragment fragment) {
        activity = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ignores changes until uiReady is set, so setting the switch from code during setup
        // triggers none of this.
        if (activity.uiReady) {

            if(AppSession.isLoggedIn()) {

                // no sd card inserted
                if (activity.isEmulatedSdCard && !activity.hasSdCard) {
                    // The listener is detached while unchecking so it is not called again.
                    activity.instantUploadSwitch.setOnCheckedChangeListener(null);
                    activity.instantUploadSwitch.setChecked(false);
                    activity.instantUploadSwitch.setOnCheckedChangeListener(this);
                    activity.showWarningDialog(activity.getString(R.string.insert_sd_card_toast));
                    return;
                }

                // State is read from the switch; pendingInstantUpload records the requested value
                // until the settings are applied.
                if (activity.instantUploadSwitch.isChecked()) {
                    activity.pendingInstantUpload = true;
                    activity.showProgressDialog();

                    // check if settings record exist
                    if (activity.hasSettingsRecord()) {
                        activity.loadSettings(AppSession.getInstance().getDeviceId());
                        // Stored settings are loaded synchronously, so the progress dialog can
                        // close at once; in the other branch CommandTask closes it when its chain
                        // ends.
                        activity.progressDialog.cancel();

                    } else {
                        // initialize settings
                        activity.resetSettings();
                        // retrieve server info
                        CommandTask task = new CommandTask(activity, "/cmd,/ck6fup6/system_main/show_sysinfo");
                        task.executeOnExecutor(InstantUploadSettingsFragment.uploadExecutor);
                    }

                } else {

                    activity.pendingInstantUpload = false;

                    // With uploads still pending, the decision and the rest of the teardown are
                    // left to the close dialog, and instantUploadEnabled stays unchanged here.
                    if (activity.hasPendingUploads()) {
                        activity.showCloseInstantUploadDialog();

                    } else {
                        activity.instantUploadEnabled = false;
                        activity.instantUploadFromView.setVisibility(View.GONE);
                        activity.instantUploadToView.setVisibility(View.GONE);
                        activity.instantUploadWifiView.setVisibility(View.GONE);
                        activity.instantUploadSaveView.setVisibility(View.GONE);
                        activity.instantUploadPhotoView.setVisibility(View.GONE);
                        activity.mediaUploader.removeAllFinished();
                        activity.updateSettingsRecord(AppSession.getInstance().getDeviceId());
                        activity.broadcastAction("com.welvozo.nas.settings.change");
                    }

                }

                // For example, enabled false and pending true after switching on gives true;
                // switching off with nothing pending sets both to false, which gives false.
                activity.switchChanged = (activity.instantUploadEnabled != activity.pendingInstantUpload);

                activity.refreshViews();

            } else {

                // Detaching the listener around setChecked keeps this forced reset from
                // re-entering the listener.
                activity.instantUploadSwitch.setOnCheckedChangeListener(null);
                activity.instantUploadSwitch.setChecked(false);
                activity.instantUploadSwitch.setOnCheckedChangeListener(this);
                activity.showWarningDialog(activity.getString(R.string.notify_user_login_nas));
            }
        }
    }
}
