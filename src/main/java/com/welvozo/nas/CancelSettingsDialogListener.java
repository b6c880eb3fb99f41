/*
 * Dialog-button handler for the upload settings screen whose onClick is empty, so choosing it
 * leaves every setting as it was.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class CancelSettingsDialogListener implements DialogInterface.OnClickListener{

    final InstantUploadSettingsFragment fragment;

    CancelSettingsDialogListener(InstantUploadSettingsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
