/*
 * Pull-to-refresh callback that reacts to every pull by asking the FindNASActivity to reset its
 * NAS list.
 */
package com.welvozo.nas;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class PullRefreshListener implements PullToRefreshBase.OnRefreshListener {
    final FindNASActivity activity;

    PullRefreshListener(FindNASActivity i) {
        activity = i;
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        activity.resetNasList();
    }
}
