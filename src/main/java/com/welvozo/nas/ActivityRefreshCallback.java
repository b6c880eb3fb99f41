/*
 * Adapts the RefreshCallback interface so each refresh request makes the folder picker load its
 * next page of listings.
 */
package com.welvozo.nas;

import com.welvozo.util.RefreshCallback;

// 建立 Refresh 子類別
class ActivityRefreshCallback implements RefreshCallback {

    final SelectToFolderActivity activity;

    ActivityRefreshCallback(SelectToFolderActivity activity){
        this.activity = activity;
    }

    @Override
    public void execute() { activity.loadNextPage(); }
}
