/*
 * Countdown that waits for a renderer response. Each tick logs the whole seconds left, and expiry
 * stops the service's slideshow if one is running. PhotoLaunchListener cancels the service's
 * connectionTimer on either launch outcome, so expiry follows only when no response came.
 */
package com.welvozo.nas;

import android.os.CountDownTimer;

class ConnectionTimer extends CountDownTimer {
       ConnectionTimer( RemoteControlService remotecontrolservice,long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        service = remotecontrolservice;
    }

        public void onFinish() {

        // The renderer did not respond in time: stop a running slideshow
        if(service.slideshowActive==true){
            service.stopSlideshow();
        }
    }

        public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 4999 ms left logs 4 and 999 ms logs 0.
        long secondsRemaining = millisUntilFinished / 1000L;
        System.out.println((new StringBuilder()).append("connection seconds remaining:").append(secondsRemaining).toString());
    }

   final RemoteControlService service;

    }
