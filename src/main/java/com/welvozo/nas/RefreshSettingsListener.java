/*
 * Click handler that only asks the upload settings fragment to show its apply-settings dialog.
 */
package com.welvozo.nas;

import android.view.View;

class RefreshSettingsListener implements View.OnClickListener {

    final InstantUploadSettingsFragment fragment;

    RefreshSettingsListener(InstantUploadSettingsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showApplySettingsDialog();
    }
}
