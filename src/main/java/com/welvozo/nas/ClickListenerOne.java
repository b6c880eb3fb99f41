/*
 * Forwards a tap on its view to the settings fragment, which opens the timing dialog; it keeps no
 * other state.
 */
package com.welvozo.nas;

import android.view.View;

/**
 * View.OnClickListener
 */
class ClickListenerOne implements View.OnClickListener {

    final InstantUploadSettingsFragment activity;

    ClickListenerOne(InstantUploadSettingsFragment fragment) {
        activity = fragment;
    }

    @Override
    public void onClick(View view) {
        activity.showTimingDialog();
    }
}
