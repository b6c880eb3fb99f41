/*
 * Forwards a click on a view to the folder picker's goBack, using the activity reference kept from
 * construction.
 */
package com.welvozo.nas;

import android.view.View;

class ActivityActionListener implements View.OnClickListener {

    final SelectToFolderActivity activity;

    ActivityActionListener(SelectToFolderActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.goBack();
    }
}
