/*
 * Forwards a tap on its view to the settings fragment, which opens the transform dialog; it keeps
 * no other state.
 */
package com.welvozo.nas;

import android.view.View;

/**
 * View.OnClickListener
 */
class ClickListenerTwo implements View.OnClickListener {

    final InstantUploadSettingsFragment activity;

    ClickListenerTwo(InstantUploadSettingsFragment fragment) {
        activity = fragment;
    }

    @Override
    public void onClick(View view) {
        activity.showTransformDialog();
    }
}
