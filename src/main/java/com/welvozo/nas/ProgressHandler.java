/*
 * Receives progress messages. While the fragment is alive and not in selection mode, it copies the
 * values into the fragment's static totals and redraws the fragment.
 */
package com.welvozo.nas;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler passing progress values to the DownloadTaskFragment
 */
class ProgressHandler extends Handler {

    /**
     * Weak, so queued messages do not keep a destroyed fragment in memory.
     */
    private final WeakReference activityRef;

    public ProgressHandler(DownloadTaskFragment fragment) {
        super();
        activityRef = new WeakReference(fragment);
    }

    @Override
    public void handleMessage(Message msg) {

        DownloadTaskFragment fragment = (DownloadTaskFragment)activityRef.get();
        if (fragment != null && !DownloadTaskFragment.inSelectionMode) {

            if(msg != null) {
                // msg.obj must be a double array holding the total at index 0 and the done amount
                // at index 1; a null message just triggers a redraw.
                double[] progress = (double[]) msg.obj;
                DownloadTaskFragment.progressTotal = progress[0];
                DownloadTaskFragment.progressDone = progress[1];
            }
            fragment.refreshView();
        }
    }
}
