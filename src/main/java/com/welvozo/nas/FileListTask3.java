/*
 * Loads one page of videos in the background and merges it into the static
 * MediaListFragment.listState on the main thread. The load type chooses the API call in fetchList.
 * A page with start 0 replaces the list through applyResult, and any later page is appended
 * through appendResult. A reply of "retry", an empty reply or a null list counts as a failure, and
 * the task then only shows the list again.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.util.JsonParser;
import com.welvozo.util.UrlUtils;

import java.util.ArrayList;

class FileListTask3 extends AsyncTask
{
	final MediaListFragment fragment;
	String query;
	int total;
	String response;
	ArrayList results;
	int limit;
	int start;
	ListType loadType;

	// Replaces the shared list with the first page of a new result
	private void applyResult(ArrayList items, int paramInt2, String query, ListType type)
	{
		if(items.size() != 0)
		{
			// A non-search load calls the fragment's pushState before it replaces the list, unless
			// the load is a refresh; the refreshing flag is cleared either way.
			if (MediaListFragment.listState.loadType != ListType.SEARCH && !MediaListFragment.refreshing)
				fragment.pushState();
			MediaListFragment.refreshing = false;
			MediaListFragment.listState.items.clear();
			MediaListFragment.listState.items.addAll(items);
		
			// The start slot receives the total count parsed from the reply, and limit is set back
			// to zero.
			MediaListFragment.listState.start = paramInt2;
			MediaListFragment.listState.query = query;
			MediaListFragment.listState.loadType = type;
			MediaListFragment.listState.limit = 0;
		
			fragment.hideEmptyText();
			
			fragment.refreshList();
			fragment.showList();
		}
		else
			if(loadType == ListType.SEARCH)
			{
				// An empty search keeps the previous list and state and only shows the no-result
				// dialog, while an empty browse clears the list.
				fragment.showNoResultDialog();
				fragment.showList();
			}
			else
			{
				MediaListFragment.listState.items.clear();
				MediaListFragment.listState.items.addAll(items);
				
				MediaListFragment.listState.start = paramInt2;
				MediaListFragment.listState.query = query;
				MediaListFragment.listState.loadType = type;
				
				fragment.refreshList();
				fragment.showList();
			}
	}

	private void appendResult(ArrayList result)
	{
		if (result.size() != 0)
		{
			MediaListFragment.listState.items.addAll(result);

			fragment.refreshList();
			// In action mode with everything selected, selecting all again also marks the rows
			// just appended.
			if (fragment.inActionMode && fragment.allSelected)
				fragment.selectAll();
		}
	}

	protected ArrayList fetchList(String[] aurl)
	{
		switch (loadType)
		{
		case ALL:
		{
			response = fragment.api.listAllVideos(new String[]
			{
					"limit=" + String.valueOf(limit), "start=" + String.valueOf(start)
			});
			break;
		}
		case FOLDER:
		{
			response = fragment.api.listParentFolderVideos(new String[]
			{
					"limit=" + String.valueOf(limit), "start=" + String.valueOf(start)
			});
			break;
		}
		case INNERFOLDER:
		{
			response = fragment.api.listFolderVideos(query,
					new String[]
					{
							"limit=" + String.valueOf(limit), "start=" + String.valueOf(start)
					});
			break;
		}
		case SEARCH:
		{
			response = fragment.api.searchVideos(start, limit, UrlUtils.encodeQueryValue(query));
			break;
		}
		default:
			response = "";
			break;
		}
		// On "retry", total and results keep their earlier values, which are 0 and null for a task
		// that has not loaded before.
		if (!response.equals("retry"))
		{
			total = JsonParser.parseTotal(response);
			results = JsonParser.parseVideos(response);
		}
		else
			System.out.println("internal server error!");
		return results;
	}

	protected void deliverResult(ArrayList items)
	{
		if (!response.equals("retry") && !response.equals("") && items != null)
		{
			// Start 0 marks a first page, such as a new folder or search. Any other offset is a
			// load-more page, and stopLoadMore is called after it is appended.
			if (start == 0)
				applyResult(items, total, query, loadType);
			else
			{
				appendResult(items);
				fragment.stopLoadMore();
			}
		} else
		{
			fragment.showList();
		}
	}

	protected Object doInBackground(Object[] params)
	{
		return fetchList((String[]) params);
	}

	protected void onPostExecute(Object result)
	{
		deliverResult((ArrayList) result);
	}

	public FileListTask3(MediaListFragment mediaListFragment, int limit, int start, ListType type)
	{
		super();
		query = "";
		total = 0;
		response = "";
		fragment = mediaListFragment;
		this.limit = limit;
		this.start = start;
		loadType = type;
	}

	public FileListTask3(MediaListFragment mediaListFragment, int limit, int start, ListType type, String query)
	{
		super();
		this.query = "";
		total = 0;
		response = "";
		fragment = mediaListFragment;
		this.limit = limit;
		this.start = start;
		loadType = type;
		this.query = query;
	}
}
