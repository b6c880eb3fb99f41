/*
 * Delivers messages to a discovery screen that is held only weakly, so queued messages do not keep
 * a closed screen alive, and messages arriving after it is collected are ignored.
 */
package com.welvozo.nas;

import android.os.Handler;
import android.os.Message;

import com.welvozo.util.NasDevice;
import com.zyxel.zCloud.R;

import java.lang.ref.WeakReference;

class FindNasHandler extends Handler {
    private final WeakReference activityRef;

    public FindNasHandler(FindNASActivity activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    public void handleMessage(final Message msg) {
        final FindNASActivity activity = (FindNASActivity) activityRef.get();

        if (activity != null) {
            if (msg.what == 503) {
                activity.nasListView.onRefreshComplete();
                activity.stopDiscovery();
                activity.updateEmptyView();
            } else if (msg.what == 123456) {
                activity.startSearchTimer();
                if (FindNASActivity.menuItemLoad != null) {
                    FindNASActivity.menuItemLoad.setActionView(R.layout.actionbar_indeterminate_progress);
                }
            } else {
                // Every code other than 503 and 123456 is taken as a discovery result, so obj must
                // hold a NasDevice or the cast throws.
                activity.addDiscoveredNas((NasDevice) msg.obj);
            }
        }
    }
}
