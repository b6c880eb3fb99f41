/*
 * Opens the source folder picker with request code 10000, passing the folder list that should
 * appear selected.
 */
package com.welvozo.nas;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class OpenFromFolderListener  implements View.OnClickListener {

    final InstantUploadSettingsFragment fragment;

    OpenFromFolderListener(InstantUploadSettingsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), SelectFromFolderActivity.class);
        Bundle bundle=new Bundle();
        // A non-empty newBackupFolder is sent; when it is empty, the saved fromFolder is sent
        // instead.
        if(fragment.newBackupFolder.equals(""))
            bundle.putString("SELECTFROMFOLDER", fragment.fromFolder);
        else
            bundle.putString("SELECTFROMFOLDER", fragment.newBackupFolder);

        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, 10000);
    }
}
