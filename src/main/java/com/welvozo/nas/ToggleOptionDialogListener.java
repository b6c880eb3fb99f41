/*
 * Undoes turning instant upload off. The switch goes back on, the enabled field is set true,
 * switchChanged is cleared and the views are redrawn, all while uiReady is false.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class ToggleOptionDialogListener implements DialogInterface.OnClickListener {

    final InstantUploadSettingsFragment fragment;

    ToggleOptionDialogListener(InstantUploadSettingsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //恢復原設定
        fragment.uiReady = false;
        fragment.instantUploadSwitch.setChecked(true);
        fragment.instantUploadEnabled = true;
        fragment.switchChanged = false;
        fragment.refreshViews();
        fragment.uiReady = true;
    }
}
