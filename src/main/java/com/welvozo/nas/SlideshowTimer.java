/*
 * Per-photo slideshow countdown. Each tick logs the whole seconds left, and when it runs out the
 * service displays the next photo. The broadcast receiver cancels the service's slideshowTimer
 * when the photo page changes, so a manual change restarts the interval.
 */
package com.welvozo.nas;

import android.os.CountDownTimer;

class SlideshowTimer extends CountDownTimer {

    SlideshowTimer(RemoteControlService service, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.service = service;
    }

    public void onFinish() {
        service.playNextPhoto();
    }

    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 2500 ms left logs 2.
        long seconds = millisUntilFinished / 1000L;
        System.out.println((new StringBuilder()).append("slideshow seconds remaining:").append(seconds).toString());
    }

    final RemoteControlService service;
}
