/*
 * Supplies request paths for NAS file browsing and posts file requests with their status checked.
 * Every path is a fixed string, and many getters are aliases for the browse, create-folder,
 * non-job-queue or rename path. selectDownloadUrl picks a download CGI path by firmware build and
 * model. postFileRequest performs the post, records the status and sends an error broadcast for
 * any status other than 200.
 */
package com.welvozo.net;

import com.welvozo.nas.GlobalStateApplication;
import com.welvozo.util.DeviceUtils;

public class FileBrowserRequests
{
	private final String fileBrowserBase = "/cmd,/ck6fup6/fileBrowser_main";
	private final String advDownloadPath = "/adv,/cgi-bin/file_download.cgi";
	private final String desktopDownloadPath = "/desktop,/cgi-bin/file_download.cgi";

	private int lastResponseCode = -1;

	public String getBrowseUrl()
	{
		return fileBrowserBase + "/browse";
	}

	/**
	 * extractBuildNumber must return digits, or parseInt throws NumberFormatException. Builds
	 * above 50632 on a non-legacy model use the desktop path, so build 50633 gives the desktop
	 * path and build 50632 gives the adv path.
	 */
	public String selectDownloadUrl(String firmwareVersion, String deviceName)
	{
		int buildNum = Integer.parseInt(GlobalStateApplication.extractBuildNumber(firmwareVersion));
		boolean shouldUseFallback = DeviceUtils.isLegacyModel(deviceName);
		if(buildNum > 50632 && !shouldUseFallback)
		{
			return desktopDownloadPath;
		}
		else
		{
			return advDownloadPath;
		}
	}

	/**
	 * Uses a new connection on each call. Status 200 returns the body. Status 500 broadcasts the
	 * code and still returns the body, and any other status broadcasts and returns empty.
	 */
	public String postFileRequest(String nasUrl, String authToken, String requestPath, String body)
	{
		HttpConnection httpConnection = new HttpConnection(nasUrl);
		String response = httpConnection.postRequest(requestPath, body, authToken);
		// The status is kept in lastResponseCode; it is 503 when it could not be read.
		lastResponseCode = httpConnection.getResponseCode2();
		if(lastResponseCode == 200)
		{
			return response;
		}
		else if(lastResponseCode == 500)
		{
			GlobalStateApplication.sendErrorBroadcast(lastResponseCode);
		}
		else
		{
			GlobalStateApplication.sendErrorBroadcast(lastResponseCode);
			return "";
		}
		return response;
	}

	public String getRenameUrl()
	{
		return fileBrowserBase + "/rename";
	}

	public String getMoveCopyUrl()
	{
		return fileBrowserBase + "/move_copy";
	}

	public String getDeleteUrl()
	{
		return fileBrowserBase + "/delete";
	}

	public String getCreateFolderUrl() 
	{
		return fileBrowserBase + "/create_folder";
	}

	public String getMvcpStatusUrl()
	{
		return fileBrowserBase + "/mvcp_status";
	}

	public String getNonJobQueueUrl()
	{
		return fileBrowserBase + "/non_job_queue_operation";
	}

	/**
	 * Same as postFileRequest, with the same status handling.
	 */
	public String sendRequest(String nasUrl, String authToken, String requestPath, String body)
	{
		return postFileRequest(nasUrl, authToken, requestPath, body);
	}

	public String buildUrl(String nasUrl, String model)
	{
		return selectDownloadUrl(nasUrl, model);
	}

	// folder listing (share, path, start, limit, view)
	public String getListPath()
	{
		return getBrowseUrl();
	}

	public String getFileListPath()
	{
		return getBrowseUrl();
	}

	public String getListFilesCommand()
	{
		return getBrowseUrl();
	}

	public String getSessionId()
	{
		// Returns the browse path, just like the three getters above.
		return getBrowseUrl();
	}

	// folder creation, older generation (path, share)
	public String getCreateFolderPath()
	{
		return getCreateFolderUrl();
	}

	public String getCreateFolderCommand()
	{
		return getCreateFolderUrl();
	}

	public String getRootPath()
	{
		return getCreateFolderUrl();
	}

	public String getFolderCgiPath()
	{
		return getCreateFolderUrl();
	}

	// folder creation as the user, newer generation (action, path, share, username, whoami)
	public String getCreatePath()
	{
		return getNonJobQueueUrl();
	}

	public String getFolderTaskPath()
	{
		return getNonJobQueueUrl();
	}

	public String getCreateUserFolderCommand()
	{
		return getNonJobQueueUrl();
	}

	public String getCreateCgiPath()
	{
		return getNonJobQueueUrl();
	}

	public String getDeviceId()
	{
		// Returns the non-job-queue path, just like the four getters above.
		return getNonJobQueueUrl();
	}

	public String getMovePath()
	{
		// A move request goes to the rename endpoint.
		return getRenameUrl();
	}

}
