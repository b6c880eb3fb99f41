/*
 * Counts down for the given duration with ticks that only log the seconds left; on finish it asks
 * UploadManager to restart the queue if any row is still PENDING.
 */
package com.welvozo.util;

import android.os.CountDownTimer;

class RetryCountDownTimer extends CountDownTimer {
    final UploadManager manager;

    RetryCountDownTimer(UploadManager manager, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.manager = manager;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        System.out.println("seconds remaining:" + millisUntilFinished / 1000);
    }

    @Override
    public void onFinish() {
        manager.resumeIfPending();
    }
}
