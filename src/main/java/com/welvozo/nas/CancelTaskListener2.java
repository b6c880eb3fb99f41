package com.welvozo.nas;

import android.content.DialogInterface;

class CancelTaskListener2 implements android.content.DialogInterface.OnClickListener {
    final FindNASActivity activity;

    CancelTaskListener2(FindNASActivity i) {
        activity = i;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.currentType == LoginType.LOGIN) {
            if (activity.loginTask != null) {
                activity.loginTask.cancel(true);
            }
        } else if (activity.currentType == LoginType.LOGINCHECK) {
            if (activity.loginTask != null) {
                activity.loginTask.cancel(true);
            }
        } else if (activity.tokenCheckTask != null) {
            activity.tokenCheckTask.cancel(true);
        }
    }
}
