/*
 * Fetches one page of a folder listing in the background and hands it to the fragment. The query
 * carries share, path, limit, start index, view mode and the session user, and is posted with
 * AppSession's host and token to the file API's zysh path. On the UI thread a start index of 0
 * replaces the listing and refreshes the path header, a nonzero start appends and ends load-more,
 * and a "retry" result only hides the progress indicator.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.util.AppSession;
import com.welvozo.util.UrlUtils;

class FileListTask2 extends AsyncTask
{
  int limit;
  int startIndex;
  String share = "";
  String path = "";
  String viewMode = "";

  final BrowserFragment fragment;

  public FileListTask2(BrowserFragment fragment, String share, String path, int limit, int startIndex, String viewMode)
  {
    this.fragment = fragment;
    this.share = share;
    this.path = path;
    this.limit = limit;
    this.startIndex = startIndex;
    this.viewMode = viewMode;
  }

  protected String fetchList(String[] params)
  {
    String userName = AppSession.getInstance().getUserName();
    String host = AppSession.getInstance().getHost();
    String token = AppSession.getInstance().getToken();
    // This local shadows the path field: it is the endpoint, while the query below uses this.path,
    // the folder being listed.
    String path = this.fragment.fileApi.getZyshPath();

    String query = UrlUtils.joinQuery(
    		new String[] { "share=" + this.share, 
    						"path=" + this.path, 
    						"limit=" + this.limit,
    						"start=" + this.startIndex, 
    						"view=" + this.viewMode,
    						"whoami=" + userName });
    return this.fragment.fileApi.post(host, token, path, query);
  }

  protected void onListResult(String result){
	  if (!result.equals("retry")){
		  // A nonzero start index means a continuation page, so results are appended rather than
		  // replacing the listing.
		  if (this.startIndex == 0){
			  this.fragment.showFolderContents(result, this.share, this.path);
			  this.fragment.updatePathHeader();
		  }else{
			  this.fragment.appendFolderContents(result);
			  this.fragment.finishLoadMore();
		  }
	  }
	  else
		  this.fragment.hideProgress();
  }

  @Override
  protected Object doInBackground(Object[] params) {
	    return fetchList((String[])params);
	  }

  @Override
  protected void onPostExecute(Object result) {
	  onListResult((String)result);
	  }
}
