/*
 * Handles the result of sending a photo to the renderer. Both outcomes first cancel the connection
 * timer, so ConnectionTimer cannot stop the slideshow after a response has arrived. A 500 error
 * starts a ReloadTask retry, and other errors stop any slideshow and reset playback. Success
 * stores the launch session, marks the photo as shown and, during a slideshow, starts the timer
 * that advances to the next photo.
 */
package com.welvozo.nas;

import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;
import com.welvozo.util.DialogHelper;
import com.welvozo.util.MediaType3;

class PhotoLaunchListener implements MediaPlayer.LaunchListener {

    PhotoLaunchListener(RemoteControlService service) {
        super();
        this.service = service;
    }

    public void onError(ServiceCommandError error) {


        service.connectionTimer.cancel();
        service.photoDisplayed = false;
        System.out.println("renderer error:"+error.getMessage());
        // An error without a message gets only the timer and flag changes above: no retry and no
        // reset.
        if(error.getMessage()!=null){
            if(error.getCode() == 500){

                // Show the progress dialog only on the first retry
                if(service.retryCount==0){
                    DialogHelper.getInstance().showLoading(GlobalStateApplication.currentActivity.getFragmentManager());
                }

                service.reloadTask = new ReloadTask(service);
                service.reloadTask.execute(new Long[0]);
            }else{
                if(service.slideshowActive){
                    if(service.app.getCurrentPage()==PageType.PhotoPagerActivity)
                        service.pagerActivity.stopSlideshow();
                    else
                        service.stopSlideshow();
                }
                service.resetPlayback();
                System.out.println("4");
                service.controller.setMediaType(MediaType3.NotPlaying);
            }
        }

    }

    public void onLaunchSuccess(MediaPlayer.MediaLaunchObject launchObject) {
        service.launchSession = launchObject.launchSession;
        service.controller.setLaunchSession(service.launchSession);
        service.controller.setMediaType(MediaType3.Photo);
        service.connectionTimer.cancel();
        service.photoDisplayed = true;
        MainActivity.instance.refreshDrawer();
        service.retryCount = 0;
        // The loading dialog is dismissed only when a ReloadTask exists, which matches the retry
        // path that shows it.
        if(service.reloadTask!=null){
            service.reloadTask.cancel(true);
            DialogHelper.getInstance().dismissLoading(GlobalStateApplication.currentActivity.getFragmentManager());
        }

        System.out.println("play photo successfully");
        if(service.slideshowActive)
        {
            // The slideshow timer starts only after the renderer accepted the photo, so each
            // interval counts from a successful display.
            service.startSlideshowTimer();
        }
        service.photoLaunched = true;
    }

    public void onSuccess(Object launchObject) {
        // The generic success callback casts its argument to the launch object type.
        onLaunchSuccess((MediaPlayer.MediaLaunchObject)launchObject);
    }

   final RemoteControlService service;
}
