/*
 * Seek result callback. The service's onSeekFinished runs whether the renderer accepts or rejects
 * the seek, so a failed seek ends the same way as a successful one. Failures also log the error
 * code.
 */
package com.welvozo.nas;

import android.util.Log;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

class SeekResponseListener implements ResponseListener {

    SeekResponseListener(RemoteControlService service) {
        super();
        this.service = service;
    }

    public void onError(ServiceCommandError error) {
        Log.w("Connect SDK", "Unable to seek: " + error.getCode());
        service.onSeekFinished();
    }

    public void onSuccess(Object response) {
        service.onSeekFinished();
    }

    final RemoteControlService service;
}
