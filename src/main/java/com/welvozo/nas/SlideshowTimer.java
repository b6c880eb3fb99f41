package com.welvozo.nas;

import android.os.CountDownTimer;

/**
 * Counts down one slide interval; when it finishes the service advances to the next slide. Ticks
 * only log.
 */
class SlideshowTimer extends CountDownTimer {

    SlideshowTimer(RemoteControlService remotecontrolservice, long l, long l1) {
        super(l, l1);
        service = remotecontrolservice;
    }

    public void onFinish() {
        service.playNextPhoto();
    }

    public void onTick(long l) {
        long l1 = l / 1000L;
        System.out.println((new StringBuilder()).append("slideshow seconds remaining:").append(l1).toString());
    }

    final RemoteControlService service;
}
