/*
 * Verifies HTTPS hostnames by passing each call to the platform's default hostname verifier.
 */
package com.welvozo.nas;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AcceptAllHostnameVerifier implements HostnameVerifier {
	/**
	 * Read once when the class loads, so a default set later through setDefaultHostnameVerifier is
	 * not picked up here.
	 */
	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
	final FileBrowserFragment owner;
	public AcceptAllHostnameVerifier(final FileBrowserFragment owner) {
    	this.owner = owner;
    }
	
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
