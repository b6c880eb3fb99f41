/*
 * Background task that fetches one page of media items for an item list fragment and hands them
 * back on the UI thread. doInBackground picks a content filter and a query URL from the media
 * category, then parses the total count and the item list from that URL. onPostExecute then
 * replaces the fragment's list, appends to it, or only clears its loading flag. The URL, filter,
 * count and items are fields written in the background step and read afterwards.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.util.ContentMode;
import com.welvozo.util.JsonParser;
import com.welvozo.util.MediaType;
import com.welvozo.util.NowPlayingBar;

import java.util.List;

class LoadItemsTask extends AsyncTask<Integer, Void, List> {
    final ItemListFragment owner;
    int start;
    int kind;
    MediaType category;
    int resultCode = 0;
    String query = "";
    ContentMode filter = ContentMode.MIX;
    String url = "";
    List items;

    public LoadItemsTask(ItemListFragment fragment, int i, int kind, MediaType category) {
        owner = fragment;
        start = i;
        this.kind = kind;
        this.category = category;
    }

    public LoadItemsTask(ItemListFragment fragment, int i, int kind, MediaType category, String query) {
        owner = fragment;
        start = i;
        this.kind = kind;
        this.category = category;
        this.query = query;
    }

    /**
     * ARTIST and FOLDER keep only containers, SONG and SEARCH only items, and the two inner views
     * keep both; SEARCH builds its URL without the category. Any other category leaves the URL
     * empty, which deliverItems treats as no result.
     */
    protected List loadItems(Integer... params) {
        switch (category) {
            case ARTIST:
                filter = ContentMode.CONTAINER_ONLY;
                url = NowPlayingBar.queryTitleByType(category, kind, start, query);
                break;
            case SONG:
                filter = ContentMode.ITEM_ONLY;
                url = NowPlayingBar.queryTitleByType(category, kind, start, query);
                break;
            case SEARCH:
                filter = ContentMode.ITEM_ONLY;
                url = NowPlayingBar.queryTitle(kind, start, query);
                break;
            case INNERARTIST:
                filter = ContentMode.MIX;
                url = NowPlayingBar.queryTitleByType(category, kind, start, query);
                break;
            case FOLDER:
                filter = ContentMode.CONTAINER_ONLY;
                url = NowPlayingBar.queryTitleByType(category, kind, start, query);
                break;
            case INNERFOLDER:
                filter = ContentMode.MIX;
                url = NowPlayingBar.queryTitleByType(category, kind, start, query);
                break;
            default:
                url = "";
                filter = ContentMode.MIX;
                break;
        }

        // A "retry" URL skips parsing, so items stays null and resultCode stays 0.
        if (!url.equals("retry")) {
            resultCode = JsonParser.parseTotal(url);

            items = JsonParser.parseMusicAlbums(url, filter);
        } else {
            System.out.println("internal server error!");
        }
        return items;
    }

    protected void deliverItems(List result) {
        if (url.equals("retry") || url.equals("") || result == null) {
            owner.setLoading(false);
        } else {
            // A kind of 0 replaces the shown list and passes along the total count, query and
            // category; any other kind appends the page to the existing list.
            if (kind == 0) {
                owner.showItems(result, resultCode, query, category);
            } else {
                owner.appendItems(result);
            }
        }
    }

    @Override
    protected List doInBackground(Integer... params) {
        return loadItems(params);
    }

    @Override
    protected void onPostExecute(List result) {
        deliverItems(result);
    }
}
