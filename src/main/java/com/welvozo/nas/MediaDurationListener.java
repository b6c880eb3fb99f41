package com.welvozo.nas;

import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.command.ServiceCommandError;

class MediaDurationListener implements MediaControl.DurationListener {
    final RemoteControlService service;

    MediaDurationListener(RemoteControlService remotecontrolservice) {
        super();
        service = remotecontrolservice;
    }

    /**
     * Stores the renderer's duration, which PositionChangeListener compares with the position to
     * detect the end of an item.
     */
    public void onDurationChanged(Long long1) {
        service.duration = long1;
        service.sendStickyAction("com.mirtastar.nas.mediadurationchanged");
    }

    public void onError(ServiceCommandError servicecommanderror) {}

    public void onSuccess(Object obj) {
        onDurationChanged((Long)obj);
    }
}
