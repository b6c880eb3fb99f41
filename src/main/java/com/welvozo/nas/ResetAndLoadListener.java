/*
 * Resets the picker's state, then loads a folder with empty share and path arguments, so the
 * listing starts from a cleared state.
 */
package com.welvozo.nas;

import android.view.View;

class ResetAndLoadListener implements View.OnClickListener{

    final SelectToFolderActivity activity;

    ResetAndLoadListener(SelectToFolderActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {
            activity.resetState();

            activity.loadFolder("", "");
    }
}
