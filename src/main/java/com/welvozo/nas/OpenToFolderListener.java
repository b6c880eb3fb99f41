/*
 * Opens the destination folder picker for a result, and request code 20000 comes back with its
 * choice in the fragment's onActivityResult.
 */
package com.welvozo.nas;

import android.content.Intent;
import android.view.View;

class OpenToFolderListener implements View.OnClickListener {

    final InstantUploadSettingsFragment fragment;

    OpenToFolderListener(InstantUploadSettingsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), SelectToFolderActivity.class);
        fragment.startActivityForResult(intent, 20000);
    }
}
