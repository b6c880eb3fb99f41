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

    public FileListTask(FileBrowserFragment o, String s, String s1, int i, int j, String s2)
    {
        share = "";
        path = "";
        view="";
        owner = o;
        share = s;
        path = s1;
        limit = i;
        start = j;
        view = s2;
    }

    protected String fetchFiles(String as[])
    {

        String session;
        String token;
        String sessionId;
        String url;

        session = AppSession.current().getHost();
        token = AppSession.current().getToken();
        sessionId = owner.apiClient.getSessionId();
        url = UrlUtils.joinQuery("share=" + share, "path=" + path, "limit=" + limit, "start="+ start, "view="+ view);
        url = owner.apiClient.sendRequest(session, token, sessionId, url);

        return url;
    }

    protected void handleResult(String s)
    {
        if (s.equals("retry") == false)
        {
            if (start == 0)
            {
                owner.reloadFolder(s, share, path);
                owner.updatePathUi();
                return;
            }
            else
            {
                owner.appendFolder(s);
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
    protected Object doInBackground(Object[] aobj)
    {
        return fetchFiles((String[]) aobj);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        handleResult((String) obj);
    }

}
