/*
 * Fetches EXIF information for the item named by the first parameter, working off the UI thread.
 * The pager then formats the JSON reply and shows it in a dialog on the UI thread.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.net.PhotoApi;

class PhotoSourceLoadTask extends AsyncTask<String, Void, String>{
	
	final PhotoPagerActivity pager;
	
	PhotoSourceLoadTask(PhotoPagerActivity photoPagerActivity){
    	super();
    	pager = photoPagerActivity;
	}

    protected String fetchUrl(String... params) {
    	// Only the first parameter is used, so at least one must be passed to execute.
    	return PhotoApi.getExifInfo(params[0]);
    }

	protected void applyResult(String result) {
		String rootPath = pager.formatJson(result);
		pager.showExifDialog(rootPath);
	}
	
	@Override
	protected String doInBackground(String... params) {
	    return fetchUrl(params);
	}
	
	@Override
	protected void onPostExecute(String result) {
	    applyResult(result);
	}
}
