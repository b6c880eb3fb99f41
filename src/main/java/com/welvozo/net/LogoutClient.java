/*
 * Ends a NAS session by posting perform=logout with the stored token to a setuser CGI path. The
 * path is chosen by firmware build and model, and the logout counts as successful only when the
 * reply status is 302.
 */
package com.welvozo.net;

import com.welvozo.nas.GlobalStateApplication;
import com.welvozo.util.AppSession;
import com.welvozo.util.DeviceUtils;
import com.welvozo.util.UrlUtils;

public class LogoutClient
{
	private final String advSetUserPath = "/adv,/cgi-bin/setuser.cgi";
	private final String desktopSetUserPath = "/desktop,/cgi-bin/setuser.cgi";

	private HttpConnection connection;
	private String nasUrl;
	private String authToken;

	public LogoutClient(String url, String sid)
	{
		String host = UrlUtils.stripScheme(url);
		// Keeps the scheme of the given URL while UrlUtils rebuilds it from the bare host.
		nasUrl = UrlUtils.toUrl(host, url.startsWith("https://"));
		authToken = sid;
	}

	/**
	 * The reply text is ignored; only the status of the last request on this connection counts.
	 */
	private boolean isLogoutResponse(String response)
	{
		return connection.getResponseCode2() == 302;
	}

	public boolean logout()
	{
		connection = new HttpConnection(nasUrl);
		String nasFirmwareVersion = GlobalStateApplication.getFirmwareBuildNumber();
		// The stored build number must be numeric, or parseInt throws. Builds above 50632 on a
		// non-legacy model use the desktop path.
		int buildNum = Integer.parseInt(nasFirmwareVersion);
		String nasModel = AppSession.getInstance().getModel();
		boolean shouldUseFallback = DeviceUtils.isLegacyModel(nasModel);
		if(buildNum > 50632 && !shouldUseFallback)
		{
			return isLogoutResponse(connection.postRequest(desktopSetUserPath, "perform=logout", authToken));
		}
		else
		{
			return isLogoutResponse(connection.postRequest(advSetUserPath, "perform=logout", authToken));
		}
	}

}
