package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.util.DialogHelper;

/**
 * Retries a launch the renderer answered with error 500: after a second's pause the current photo
 * or media item is sent again. After MAX_RETRIES retries it gives up: the photo slideshow stops
 * and its loading dialog closes, or playback is reset.
 */
class ReloadTask extends AsyncTask<Long, Void, Boolean> {
    static final int MAX_RETRIES = 3;
    static final long RETRY_DELAY_MS = 1000;

    final RemoteControlService service;

    ReloadTask(RemoteControlService service) {
        this.service = service;
    }

    @Override
    protected Boolean doInBackground(Long... params) {
        try {
            Thread.sleep(RETRY_DELAY_MS);
        } catch (InterruptedException e) {
            return false;
        }
        return !isCancelled();
    }

    @Override
    protected void onPostExecute(Boolean retry) {
        if (!retry) {
            return;
        }
        boolean photo = "image/jpeg".equals(service.mimeType);
        service.retryCount++;
        if (service.retryCount > MAX_RETRIES) {
            service.retryCount = 0;
            if (photo) {
                service.stopSlideshow();
                if (GlobalStateApplication.currentActivity != null) {
                    DialogHelper.getInstance().dismissLoading(GlobalStateApplication.currentActivity.getFragmentManager());
                }
            } else {
                service.resetPlayback();
            }
            return;
        }
        if (photo) {
            service.showPhoto();
        } else {
            service.playRemoteMedia();
        }
    }
}
