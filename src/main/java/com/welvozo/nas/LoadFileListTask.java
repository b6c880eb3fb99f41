/*
 * Fetches one page of a folder listing in the background and hands it to the picker. A first page
 * replaces the list and a later page is appended, and pageOffset advances by the page size.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.util.AppSession;
import com.welvozo.util.UrlUtils;

class LoadFileListTask extends AsyncTask<String, Void, String> {

    final SelectToFolderActivity activity;
    String share = "";
    String path = "";
    String view = "";
    String user = "";
    int limit;
    int start;

    public LoadFileListTask(SelectToFolderActivity activity, String _share, String _path, int _limit, int _start, String _view, String _user) {
        this.activity = activity;
        share = _share;
        path = _path;
        limit = _limit;
        start = _start;
        view = _view;
        user = _user;
    }

    @Override
    protected String doInBackground(String... param) {
        String sessionUser = AppSession.getInstance().getSessionUser();
        String sessionKey = AppSession.getInstance().getSessionKey();
        String url = activity.appStore.getListPath();
        String data = UrlUtils.joinQuery("share=" + share,
                "path=" + path,
                "limit=" + this.limit,
                "start=" + this.start,
                "view=" + this.view,
                "whoami=" + this.user);
        return activity.appStore.sendRequest(sessionUser,sessionKey,url,data);
    }

    @Override
    protected void onPostExecute(String result) {
        if(!result.equals("retry")) {
            // start 0 marks a first page, so pageOffset restarts at 0 before the listing and
            // header are refreshed.
            if (start == 0){
                activity.pageOffset = 0;
                activity.onFolderLoaded(result, share, path);
                activity.updateHeader();
            }else{
                activity.appendFolders(result);
                activity.stopLoadMore();
            }
            // With limit 50, a first page leaves pageOffset at 50, and the next page brings it to
            // 100.
            activity.pageOffset += limit;
        }else{
            // A "retry" reply only hides progress and leaves pageOffset as it was.
            activity.hideProgress();
        }
    }
}
