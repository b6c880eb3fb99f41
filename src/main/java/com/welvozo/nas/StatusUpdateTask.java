/*
 * Timer task that polls the renderer for status. When a media control and a current controller
 * both exist, it requests the position and then the duration, each only if the device reports that
 * capability. The answers arrive through the service's position and duration listeners.
 */
package com.welvozo.nas;

import android.util.Log;

import com.connectsdk.service.capability.MediaControl;
import com.welvozo.util.RendererManager;

import java.util.TimerTask;

class StatusUpdateTask extends TimerTask {
    final RemoteControlService service;

    StatusUpdateTask(RemoteControlService remotecontrolservice) {
        super();
        service = remotecontrolservice;
    }

    public void run() {
        Log.d("LG", "Updating information");

        // Both must exist: the requests go through mediaControl, and the capability checks go
        // through the current controller's device.
        if(service.mediaControl != null && RendererManager.getInstance().getCurrentController() != null)
        {
            if ( RendererManager.getInstance().getCurrentController().getDevice().hasCapability(MediaControl.Position))
            {
                try{
                    service.mediaControl.getPosition(service.positionListener);
                }catch(Exception e){
                    // If the position request throws, polling stops and this run returns before
                    // the duration request.
                    service.stopStatusTimer();
                    return;
                }


            }
            if ( RendererManager.getInstance().getCurrentController().getDevice().hasCapability(MediaControl.Duration))
            {
                service.mediaControl.getDuration(service.durationListener);
            }
        }
    }
}
