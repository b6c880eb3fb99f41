package com.welvozo.nas;

import android.os.CountDownTimer;

class ProgressTimer extends CountDownTimer {
    final FindNASActivity activity;

    ProgressTimer(FindNASActivity i, long expire, long interval) {
        super(expire, interval);
        activity = i;
    }

    @Override
    public void onFinish() {
        activity.refreshListView.j();
        if (FindNASActivity.refreshMenuItem != null) {
            FindNASActivity.refreshMenuItem.setActionView(null);
        }
        activity.onSearchFinished();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        System.out.println("seconds remaining:" + millisUntilFinished / 1000);
    }
}
