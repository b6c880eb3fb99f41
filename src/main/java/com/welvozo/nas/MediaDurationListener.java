/*
 * Takes duration reports from the renderer, stores each in the service, and broadcasts a sticky
 * duration-changed action for screens to read. PositionChangeListener compares positions against
 * this stored duration, and errors leave it unchanged.
 */
package com.welvozo.nas;

import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.command.ServiceCommandError;

class MediaDurationListener implements MediaControl.DurationListener {
    final RemoteControlService service;

    MediaDurationListener(RemoteControlService service) {
        super();
        this.service = service;
    }

    public void onDurationChanged(Long duration) {
        service.duration = duration;
        service.sendStickyAction("com.mirtastar.nas.mediadurationchanged");
    }

    public void onError(ServiceCommandError error) {}

    public void onSuccess(Object duration) {
        onDurationChanged((Long)duration);
    }
}
