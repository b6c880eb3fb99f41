package com.welvozo.util;

/**
 * What media URLs need from a session: the NAS base URL and the token for "?authtok=".
 * AppSession is the one implementation.
 */
public abstract class ServerSession {

	public abstract String getBaseUrl();

	public abstract String getAuthToken();
}
