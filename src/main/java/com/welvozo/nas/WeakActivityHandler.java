package com.welvozo.nas;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class WeakActivityHandler extends Handler
{
    private final WeakReference activityRef;

    public WeakActivityHandler(FileBrowserFragment activity)
    {
        this.activityRef = new WeakReference<FileBrowserFragment>(activity);
    }

    @Override
    public void handleMessage(Message msg)
    {
        FileBrowserFragment activity = (FileBrowserFragment) activityRef.get();
        if (activity != null)
        {
            if (msg != null)
            {
                String[] results = (String[]) msg.obj;
                FileBrowserFragment.lastAction = results[0];
                FileBrowserFragment.lastResult = results[1];
            }

            activity.handleResult();
        }
    }
}
