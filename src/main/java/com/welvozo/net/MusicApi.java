/*
 * Static helpers that post paged queries to music endpoints for the current session. Each public
 * method builds a path and a form body, then hands them to requestMusic. requestMusic reads the
 * NAS URL and token from AppSession at call time, sends the request, and returns the body only on
 * status 200. The static fields are overwritten on every call, so all callers share them.
 */
package com.welvozo.net;

import com.welvozo.nas.GlobalStateApplication;
import com.welvozo.util.AppSession;

public class MusicApi
{
	private static int lastResponseCode = -1;
	private static String nasUrl;
	private static String authToken;

	public static String getAllSongs(int startPoint, int limit)
	{
		String submodule = "/allsong_view";
		String path = "/cmd,/ck6fup6/music_main" + submodule;
		// Builds a body such as start=0&limit=50.
		String body = "start=" + startPoint + "&limit=" + limit;
		return requestMusic(path, body);
	}

	private static String requestMusic(String path, String body)
	{
		String response;
		nasUrl = AppSession.getInstance().getNasUrl();
		authToken = AppSession.getInstance().getAuthToken();
		HttpConnection httpConnection = new HttpConnection(nasUrl);
		// Any path containing "search" uses the long-timeout post with its 30-second read limit,
		// as the /search path from searchTracks does.
		if(path.contains("search"))
		{
			response = httpConnection.postRequestLongTimeout(nasUrl, path, body, authToken);
		}
		else
		{
			response = httpConnection.postRequest(path, body, authToken);
		}
		lastResponseCode = httpConnection.getResponseCode2();
		// Any status other than 200 sends an error broadcast and returns empty. This includes 503,
		// which getResponseCode2 reports when the status cannot be read.
		if(lastResponseCode != 200)
		{
			GlobalStateApplication.sendErrorBroadcast(lastResponseCode);
			return "";
		}
		else
		{
			return response;
		}
	}

	public static String getParentFolders(int start, int limit)
	{
		String submodule = "/parent_folder_view";
		String path = "/cmd,/ck6fup6/music_main" + submodule;
		String body = "start=" + start + "&limit=" + limit;
		return requestMusic(path, body);
	}

	public static String searchTracks(int startPoint, int limit, String keyword)
	{
		String submodule = "/search";
		String path = "/cmd,/ck6fup6/music_main" + submodule;
		// Start 0, limit 50 and keyword rock give keyword=rock&s_type=track&start=0&limit=50.
		String body = "keyword=" + keyword + "&s_type=track&start=" + startPoint + "&limit=" + limit;
		return requestMusic(path, body);
	}

	public static String getParentArtists(int startPoint, int limit)
	{
		String submodule = "/parent_artist_view";
		String path = "/cmd,/ck6fup6/music_main" + submodule;
		String body = "start=" + startPoint + "&limit=" + limit;
		return requestMusic(path, body);
	}

	public static String getFolderSongs(int start, int limit, String title)
	{
		String submodule = "/direct_folder_view";
		String path = "/cmd,/ck6fup6/music_main" + submodule;
		String body = "start=" + start + "&limit=" + limit + "&itemid=" + title;
		return requestMusic(path, body);
	}
}
