/*
 * Prints "stop success" or the error's text to standard output, depending on which
 * ResponseListener callback arrives. It keeps the BroadcastActions player it was created for.
 */
package com.welvozo.util;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

/**
 * Logs the result of a STOP command.
 */
class StopResponseListener implements ResponseListener<Object> {

    final BroadcastActions player;

    StopResponseListener(BroadcastActions b) { this.player = b; }

    @Override
    public void onSuccess(Object object)
    {
        System.out.println("stop success");


    }

    @Override
    public void onError(ServiceCommandError error)
    {
        System.out.println("stop error:"+error.toString());
    }
    }
