/*
 * Builds the year and date tree for the date picker. It fetches the years, then makes one request
 * per year for that year's date counts, and appends the result to the shared
 * NasFileBrowser.dateList. Once that finishes, it shows the picker on the UI thread.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.net.PhotoApi;
import com.welvozo.util.JsonParser;
import com.welvozo.util.NamedItem;

import java.util.List;

class LoadFoldersTask extends AsyncTask<Void, Void, Void> {
	final NasFileBrowser fragment;

	LoadFoldersTask(NasFileBrowser nas) {
		fragment = nas;
	}

	@Override
	protected Void doInBackground(Void... params) {
		List<NamedItem> titles = JsonParser.parsePhotoTitles(PhotoApi
				.listParentYears());
		for (NamedItem title : titles) {
			title.setChildren(JsonParser.parsePhotoTitleCounts(PhotoApi
					.listPhotosByDate(title.getValue())));
		}
		// The list is appended to, not replaced, and is written here on the background thread.
		NasFileBrowser.dateList.addAll(titles);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// This runs only after doInBackground returns, so the picker opens with the list already
		// filled.
		fragment.showDatePicker();
	}
}
