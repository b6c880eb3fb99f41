/*
 * Background task that asks the server for one page of a folder listing and gives the response to
 * the browser fragment. doInBackground builds a query from share, path, limit, start and view, and
 * sends it with the session host and token. onPostExecute replaces the listing when start is 0 and
 * appends a page otherwise. When the response is "retry", it only hides progress.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.util.AppSession;
import com.welvozo.util.UrlUtils;

class FileListTask extends AsyncTask
{
    String share;
    String path;
    int limit;
    int start;
    String view;

    final FileBrowserFragment owner;

    public FileListTask(FileBrowserFragment owner, String share, String path, int limit, int start, String view)
    {
        // These blank defaults are replaced right away by the constructor arguments below.
        this.share = "";
        this.path = "";
        this.view="";
        this.owner = owner;
        this.share = share;
        this.path = path;
        this.limit = limit;
        this.start = start;
        this.view = view;
    }

    protected String fetchFiles(String params[])
    {

        String session;
        String token;
        String sessionId;
        String url;

        session = AppSession.current().getHost();
        token = AppSession.current().getToken();
        sessionId = owner.apiClient.getSessionId();
        url = UrlUtils.joinQuery("share=" + share, "path=" + path, "limit=" + limit, "start="+ start, "view="+ view);
        // The url variable is reused to hold the return value of sendRequest, which becomes the
        // task result.
        url = owner.apiClient.sendRequest(session, token, sessionId, url);

        return url;
    }

    protected void handleResult(String result)
    {
        if (result.equals("retry") == false)
        {
            if (start == 0)
            {
                owner.reloadFolder(result, share, path);
                owner.updatePathUi();
                return;
            }
            else
            {
                owner.appendFolder(result);
                owner.finishLoadMore();
                return;
            }
        }
        else
        {
            owner.hideProgress();
            return;
        }
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        return fetchFiles((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        handleResult((String) result);
    }

}
