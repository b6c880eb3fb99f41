/*
 * Opens the main activity and finishes the splash activity, so pressing back from the main screen
 * does not return to the splash.
 */
package com.welvozo.nas;

import android.content.Intent;

/**
 * Runnable for transition between activities
 */
class SplashToMainRunnable implements Runnable {

    final SplashActivity activity;

    SplashToMainRunnable(SplashActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
