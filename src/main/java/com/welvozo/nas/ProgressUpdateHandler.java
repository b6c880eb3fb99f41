/*
 * Polls the service's buffered position and duration while it plays, then queues another message
 * on the service's progressHandler 500 ms later. The polled service is held weakly and the one
 * owning progressHandler strongly; once the weak one is collected, nothing more is queued.
 */
package com.welvozo.nas;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ProgressUpdateHandler extends Handler {

    private final WeakReference serviceRef;
    final MusicService service;

    public ProgressUpdateHandler(MusicService service, MusicService polledService) {
        this.service = service;
        serviceRef = new WeakReference(polledService);
    }

    @Override
    public void handleMessage(Message msg) {
        MusicService context = (MusicService) serviceRef.get();
        if (context != null)
        {
            if(context.isPlaying())
            {
                context.getBufferedPosition();
                context.getDuration();
            }
            Message cmdMessage = service.progressHandler.obtainMessage();
            service.progressHandler.sendMessageDelayed(cmdMessage,
                                               500);
        }
    }
}
