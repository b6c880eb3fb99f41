/*
 * Holds one entry of a media listing, either a playable item or a container, and one of two
 * constructors fills its fields according to the type string. The first constructor points the
 * thumbnail at a local file. The second builds the item and thumbnail URLs from the AppSession
 * base URL and auth token. With a type other than "item" or "container", each field keeps its
 * initial value except enabled and, in the second constructor, revision.
 */
package com.welvozo.util;

import android.net.Uri;

public class MediaItem3 {
	private boolean container;
	private String id;	
	private String parentId;
	private String url;
	private String title;
	private String artist ="";
	private String album = "";
	private String extension = "";
	private String thumbnailUrl = "";
	public boolean enabled;
	private String revision = "";	
	
	public MediaItem3() {		
	}
	
	public MediaItem3(final String type, final String mediaId, final String fileurl, 
			final String artistName, final String filePath, boolean downloadEnabled) {
		if (type.equals("item")) {
			container = false;
			id = mediaId;
			url = fileurl;
			artist = artistName;
			thumbnailUrl = "file://" + filePath;
	    } else if (type.equals("container")) {
	    	container = true;
			id = mediaId;			
			url = fileurl;
			artist = "";
			thumbnailUrl = "";
	    } else {
	    	MediaItem3 item = new MediaItem3();
	    	item = null;
	    }
		enabled = downloadEnabled;  
	}

	public MediaItem3(final String type, final String mediaId, final String parentMediaId, final String fileurl,
			final String songTitle, final String artistName, final String albumName, final String albumArtUrl, 
			final boolean toggleVisible, final String rev) {
		if (type.equals("item")) {
			container = false;
			id = mediaId;
			parentId = parentMediaId;
			ServerSession session = AppSession.getInstance();
			url = session.getBaseUrl()+fileurl + "?authtok=" + session.getAuthToken();
			title = songTitle;
			artist = artistName;
			album = "";
			// This must follow the url assignment, because extractExtension reads this.url.
			extension = extractExtension();
			// Both "" and "unknown" mean there is no album art, which leaves the thumbnail empty.
			if(! albumArtUrl.equals("") && ! albumArtUrl.equals("unknown"))
				thumbnailUrl = session.getBaseUrl()+albumArtUrl + "?authtok=" + session.getAuthToken();
			else
				thumbnailUrl = "";
	    } else if (type.equals("container")) {
	    	container = true;
			id = mediaId;
			parentId = parentMediaId;
			url = "";
			title = "";
			artist = "";
			album = albumName;
			extension = "";
			thumbnailUrl = "";
	    } else {
	    	MediaItem3 item = new MediaItem3();
	    	item = null;
	    }
		enabled = toggleVisible;  
		revision = rev;
	}
	
	private String extractExtension() {
		String tempExt = "";
		Uri uri = Uri.parse(this.url);		
		// The last path segment excludes the query, so ".../a.mp3?authtok=T" yields "mp3". With no
		// dot, index is -1 and the whole segment is returned.
		int index = uri.getLastPathSegment().lastIndexOf(".");		
		tempExt = uri.getLastPathSegment().substring(index+1);
		return tempExt;
	}
	
	public boolean isContainer() {
		return container;
	}
	
	public String getId() {
		return id;
	}
	
	public String getParentId() {
		return parentId;
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getTitle() {
		return title;
	}
			
	public String getArtist() {
		return artist;
	}
	
	public String getAlbum() {
		return album;
	}
	
	public String getExtension() {
		return extension;
	}
	
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
}
