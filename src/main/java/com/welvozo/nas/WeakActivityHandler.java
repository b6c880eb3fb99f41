/*
 * Handler that holds its browser fragment only through a weak reference. For each message it
 * copies the string array's first two elements into the fragment's static last action and last
 * result, then calls handleResult.
 */
package com.welvozo.nas;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class WeakActivityHandler extends Handler
{
    private final WeakReference fragmentRef;

    public WeakActivityHandler(FileBrowserFragment fragment)
    {
        this.fragmentRef = new WeakReference<FileBrowserFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg)
    {
        FileBrowserFragment fragment = (FileBrowserFragment) fragmentRef.get();
        if (fragment != null)
        {
            // A null message skips the copy but still calls handleResult, which leaves the earlier
            // values in place.
            if (msg != null)
            {
                String[] results = (String[]) msg.obj;
                FileBrowserFragment.lastAction = results[0];
                FileBrowserFragment.lastResult = results[1];
            }

            fragment.handleResult();
        }
    }
}
