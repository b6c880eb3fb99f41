/*
 * Handles the result of launching an audio or video item on the renderer. On success it hands the
 * launch session and media control to the service and controller, restarts status polling, seeks
 * to the saved position, broadcasts play-state and metadata changes, and records the index as
 * played. On failure it picks reset, retry or pause by error code. Success also clears the retry
 * counter and cancels any pending ReloadTask, which ends a retry loop.
 */
package com.welvozo.nas;

import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;
import com.welvozo.util.MediaType3;
import com.welvozo.util.NowPlayingState;
import com.welvozo.util.PlaybackQueue;

class MediaLaunchListener implements MediaPlayer.LaunchListener {

    MediaLaunchListener(RemoteControlService service) {
        super();
        this.service = service;
    }

    /**
     * Any error clears finishedAndPlayNext. Code 1 resets playback and passes the current item to
     * handleLaunchFailure, 500 retries through ReloadTask, 4 pauses; other codes are only logged.
     */
    public void onError(ServiceCommandError error) {

        // Clearing finishedAndPlayNext keeps a later Finished state from advancing past an item
        // that never started.
        service.finishedAndPlayNext = false;
        if (error.getCode() == 1){
            service.resetPlayback();
            System.out.println("7");
            service.handleLaunchFailure(service.currentIndex);

        }else if(error.getCode()==500){
            // A new ReloadTask is built for each retry, because an AsyncTask instance can execute
            // only once.
            service.reloadTask = new ReloadTask(service);
            service.reloadTask.execute(new Long[0]);
        }
        else if(error.getCode()==4){
            service.pausePlayback();
        }
        System.out.println((new StringBuilder()).append("play audio or video fail:").append(error.getCode()).toString());

    }

    public void onLaunchSuccess(MediaPlayer.MediaLaunchObject launchObject) {

        // Zero disables both end checks in PositionChangeListener until the new duration arrives:
        // the position-0 test needs a non-zero duration, and duration minus position is never
        // above 0 once position is positive.
        service.duration = 0L;
        service.launchSession = launchObject.launchSession;
        service.app.setLaunchSession(service.launchSession);
        service.mediaControl = launchObject.mediaControl;
        service.controller.setMediaControl(service.mediaControl);
        // Stop before start so status polling restarts against the new media control, and the
        // launched media counts as playing.
        service.stopStatusTimer();
        service.playing = true;
        service.subscribePlayState();

        service.mediaLaunched = true;

        // Restore the stored playback position of the launched item
        if(service.mimeType.equals("audio/mp3"))
        {

            NowPlayingState.getInstance().setIndex(service.currentIndex);
            System.out.println((new StringBuilder()).append("MusicParameter.getInstance().getPosition():").append(NowPlayingState.getInstance().getOffset()).toString());
            service.seek(NowPlayingState.getInstance().getOffset());
            service.controller.setMediaType(MediaType3.Music);
        }else{
            PlaybackQueue.getInstance().setCurrentIndex(service.currentIndex);
            // For video, seek receives PlaybackQueue's total count. The broadcast receiver sets
            // that count to 0 when the notification is deleted, so the next video launch then
            // starts from the beginning.
            service.seek(PlaybackQueue.getInstance().getTotalCount());

            service.controller.setMediaType(MediaType3.Video);

        }

        service.sendStickyAction("com.welvozo.nas.playstatechanged");
        service.sendStickyAction("com.welvozo.nas.metachanged");
        service.showNotification();
        // The index is added on every successful launch; whether a repeat launch adds a duplicate
        // depends on the collection's type.
        service.playedIndices.add(service.currentIndex);
        MainActivity.instance.refreshDrawer();
        // With retryCount back at 0, PhotoLaunchListener shows its loading dialog again on the
        // first retry of a later failure.
        service.retryCount = 0;
        // Cancelling here stops a retry that is still pending from an earlier 500 error.
        if(service.reloadTask!=null)
            service.reloadTask.cancel(true);
        System.out.println("play music or video successfully");
    }

    public void onSuccess(Object launchObject) {
        // The generic success callback casts its argument; a value of another type throws
        // ClassCastException.
        onLaunchSuccess((MediaPlayer.MediaLaunchObject)launchObject);
    }

    final RemoteControlService service;
}
