/*
 * Pauses the player while a call rings or is active and resumes it when the call ends, using the
 * service's bound field as the marker that this listener did the pausing.
 */
package com.welvozo.nas;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateListener extends PhoneStateListener {
    final MusicService service;

    CallStateListener(MusicService service) {
        this.service = service;
    }
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if(service.isPlaying()){
                    service.player.pause2();
                    service.bound = true;
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // Resume only if the pause came from a call, so music the user had paused stays
                // paused.
                if(service.bound){
                    service.bound = false;
                    service.player.start2();
                }
                break;
            default:
                break;
        }
    }
}
