/*
 * Loads one page of photo listings from the NAS off the UI thread, then hands it to a
 * NasFileBrowser. The PhotoListSource mode chooses which PhotoApi call runs, using key as the
 * date, folder or search term where needed. The raw response is parsed for a total count and a
 * list of items. Page 0 replaces what the browser shows, and later pages are appended.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.net.PhotoApi;
import com.welvozo.util.JsonParser;

import java.util.ArrayList;

class NasListLoader extends AsyncTask<Integer, Void, ArrayList> {
	final NasFileBrowser owner;
	String key;
	int count;
	String response;
	int pageSize, pageNumber;
	ArrayList results;
	PhotoListSource mode;
    /**
     * Used for listings that need no key; key stays empty.
     */
    public NasListLoader(NasFileBrowser nasFileBrowser, int size, int page, PhotoListSource type) {
    	super();
    	owner = nasFileBrowser;
        key = "";
        count = 0;
        response = "";
        pageSize = size;
        pageNumber = page;
        mode = type;
    }
    /**
     * The target becomes key, the argument for the JUMPTOMONTH, INNERFOLDER and SEARCH calls.
     */
    public NasListLoader(NasFileBrowser nasFileBrowser, int size, int page, PhotoListSource type, String target) {
    	super();
    	owner = nasFileBrowser;
        key = "";
        count = 0;
        response = "";
        pageSize = size;
        pageNumber = page;
        mode = type;
        key = target;
    }
	
	protected ArrayList fetchList(Integer... params) {
		switch (mode) {
		case DATE: response = PhotoApi.getPhotoPage(pageNumber, pageSize);
			break;
		case JUMPTOMONTH: response = PhotoApi.listDatePhotos(key, pageNumber, pageSize);
			break;
		case FOLDER: response = PhotoApi.listParentFolder(pageNumber, pageSize);
			break;
		case INNERFOLDER: response = PhotoApi.listFolderPhotos(key, pageNumber, pageSize);
			break;
		case SEARCH:  response = PhotoApi.searchPhotos(pageNumber, pageSize, key);
			break;
		// An unknown mode yields an empty response, which deliverResult treats as nothing to show.
		default: response = "";
			break;
		}
		// The literal "retry" response marks a server error; parsing is skipped and results stays
		// null.
		if(!response.equals("retry")){
			count = JsonParser.parseTotal(response);
			results = JsonParser.parsePhotos(response);
		}else{
			System.out.println("internal server error!");
		}
		return results;
	}

	protected void deliverResult(ArrayList result) {
		// Items are delivered only for a real, non-empty response with a non-null list; anything
		// else just clears the loading indicator.
		if(!response.equals("retry") && !response.equals("") && result != null){
			// Page 0 passes the total, key and mode so the browser can reset its whole listing;
			// page 2, for instance, goes through appendItems instead.
			if(pageNumber == 0){
				owner.showItems(result, count, key, mode);
			}else{
				owner.appendItems(result);
			}		
		}else{
			owner.setLoadingView(false);
		}
	}

	@Override
	protected ArrayList doInBackground(Integer... params) {
	    return fetchList(params);
	}
	
	@Override
	protected void onPostExecute(ArrayList result) {
	    deliverResult(result);
	}
}
