/*
 * Countdown bound to a FindNASActivity. When it expires, it ends the pull-to-refresh state, clears
 * the loading menu item's action view if that item exists, and updates the empty-list view.
 */
package com.welvozo.nas;

import android.os.CountDownTimer;

class ProgressTimer extends CountDownTimer {
    final FindNASActivity activity;

    ProgressTimer(FindNASActivity i, long expire, long interval) {
        super(expire, interval);
        activity = i;
    }

    @Override
    public void onFinish() {
        activity.nasListView.onRefreshComplete();
        if (FindNASActivity.menuItemLoad != null) {
            FindNASActivity.menuItemLoad.setActionView(null);
        }
        activity.updateEmptyView();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Logs the whole seconds left; integer division truncates, so 4500 ms prints 4.
        System.out.println("seconds remaining:" + millisUntilFinished / 1000);
    }
}
