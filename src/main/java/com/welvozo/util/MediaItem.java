/*
 * Represents one media entry whose path is turned into a URL on the current NAS device, with the
 * device's auth token attached. It also serves as a TransferState, whose accessors return the
 * album, the path and a byte count.
 */
package com.welvozo.util;

public class MediaItem implements TransferState{
	private String title = "";
	private String album = "";
	private String path = "";
	private String mediaType="1";
	private long size = 0l;
	public boolean remote = false;

	public MediaItem() {
	}
	public MediaItem(String inTitle, String inAlbum, String inPath, String inType, boolean inRemote) {
		NasDevice nd = AppSession.getNasDevice();
		title = inTitle;
		album = inAlbum;
		remote = inRemote;
		// Local paths are prefixed with the device base URL, and HTTP URLs on this device are kept
		// as they are.
		if (isHttpUrl(inPath)) {
			if (isServerUrl(inPath)) {
				path = inPath;
			} else {
				// Rebuild foreign URLs against this device's DMS endpoint
				String tmp = inPath.substring(inPath.indexOf("/disk"));
				path = nd.getBaseUrl() + "/DMS," + tmp + "?authtok="+nd.getAuthToken();			
			}
		} else { 
			// An empty path stays empty instead of becoming a bare base URL.
			if (inPath.equals("")) {
				path = inPath;
			} else {
				path = nd.getBaseUrl() + inPath + "?authtok="+nd.getAuthToken();			
			}
		}		
		mediaType = inType;
	}
	
	private boolean isHttpUrl(String path) {
		if (path.startsWith("http://") || path.startsWith("https://"))
			return true;
		
		return false;
	}

	private boolean isServerUrl(String path) {
		return path.startsWith(AppSession.getNasDevice().getBaseUrl());
	}
	
	// TRANSFER-STATE
	@Override
	public String getSessionId() {
		// The session id is the album string.
		return album;
	}
	@Override
	public void setBytesSent(long b) {
		// The byte count passed in is returned later by getTotalBytes.
		this.size = b;
	}
	
	@Override
	public String getMessage() {
		// The message is the resolved URL built in the constructor.
		return path;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getMediaType() {
		return mediaType;
	}
	
	@Override
	public long getTotalBytes() {
		return size;
	}

		
}
