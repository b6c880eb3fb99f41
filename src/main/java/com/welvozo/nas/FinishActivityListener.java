/*
 * Dialog click handler that finishes the owning FindNASActivity whichever button was pressed.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener {
    final FindNASActivity activity;

    FinishActivityListener(FindNASActivity i) {
        activity = i;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
