/*
 * Dialog click handler that cancels the background work matching the activity's loginState:
 * dialogHelper during LOGIN, discoveryCallback during LOGINCHECK, and remoteNasCallback in any
 * other state. Each one is skipped when null and is otherwise cancelled with true.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

class CancelTaskListener2 implements android.content.DialogInterface.OnClickListener {
    final FindNASActivity activity;

    CancelTaskListener2(FindNASActivity i) {
        activity = i;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.loginState == LoginType.LOGIN) {
            if (activity.dialogHelper != null) {
                activity.dialogHelper.cancel(true);
            }
        } else if (activity.loginState == LoginType.LOGINCHECK) {
            if (activity.discoveryCallback != null) {
                activity.discoveryCallback.cancel(true);
            }
        } else if (activity.remoteNasCallback != null) {
            activity.remoteNasCallback.cancel(true);
        }
    }
}
