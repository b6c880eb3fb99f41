package com.welvozo.nas;

import android.os.CountDownTimer;

/**
 * Timeout for a photo launch; PhotoLaunchListener cancels it on success and on error, so reaching
 * onFinish means no launch response came first.
 */
class ConnectionTimer extends CountDownTimer {
       ConnectionTimer( RemoteControlService remotecontrolservice,long l, long l1) {
        super(l, l1);
        service = remotecontrolservice;
    }

        public void onFinish() {

        // The renderer did not respond in time: stop a running slideshow
        if(service.slideshowActive==true){
            service.stopSlideshow();
        }
    }

        public void onTick(long l) {
        long l1 = l / 1000L;
        System.out.println((new StringBuilder()).append("connection seconds remaining:").append(l1).toString());
    }

   final RemoteControlService service;

    }
