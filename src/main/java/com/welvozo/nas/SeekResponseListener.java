package com.welvozo.nas;

import android.util.Log;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

class SeekResponseListener implements ResponseListener {

    SeekResponseListener(RemoteControlService remotecontrolservice) {
        super();
        service = remotecontrolservice;
    }

    /**
     * Success and failure both call onSeekFinished, so the service is told the seek is over either
     * way.
     */
    public void onError(ServiceCommandError servicecommanderror) {
        Log.w("Connect SDK", "Unable to seek: " + servicecommanderror.getCode());
        service.onSeekFinished();
    }

    public void onSuccess(Object obj) {
        service.onSeekFinished();
    }

    final RemoteControlService service;
}
