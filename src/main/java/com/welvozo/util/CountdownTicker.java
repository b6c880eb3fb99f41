/*
 * Counts down for a given time, printing whole seconds left at each tick, and when it finishes
 * asks the owning upload manager to check for pending uploads.
 */
package com.welvozo.util;

import android.os.CountDownTimer;

class CountdownTicker extends CountDownTimer {
    final InstantUploadManager owner;

    CountdownTicker(InstantUploadManager manager, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        owner = manager;
    }

    @Override
    public void onFinish() {
        owner.checkPendingUploads();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        System.out.println("seconds remaining:" + millisUntilFinished / 1000);
    }
}
