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

  public FileListTask2(BrowserFragment paramBrowserFragment, String paramString1, String paramString2, int paramInt1, int paramInt2, String paramString3)
  {
    this.fragment = paramBrowserFragment;
    this.share = paramString1;
    this.path = paramString2;
    this.limit = paramInt1;
    this.startIndex = paramInt2;
    this.viewMode = paramString3;
  }

  protected String fetchList(String[] paramArrayOfString)
  {
    String userName = AppSession.getInstance().getUserName();
    String host = AppSession.getInstance().getHost();
    String token = AppSession.getInstance().getToken();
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

  protected void onListResult(String paramString){
	  if (!paramString.equals("retry")){
		  if (this.startIndex == 0){
			  this.fragment.showFolderContents(paramString, this.share, this.path);
			  this.fragment.updatePathHeader();
		  }else{
			  this.fragment.appendFolderContents(paramString);
			  this.fragment.finishLoadMore();
		  }
	  }
	  else
		  this.fragment.hideProgress();
  }

  @Override
  protected Object doInBackground(Object[] paramArrayOfObject) {
	    return fetchList((String[])paramArrayOfObject);
	  }

  @Override
  protected void onPostExecute(Object paramObject) {
	  onListResult((String)paramObject);
	  }
}
