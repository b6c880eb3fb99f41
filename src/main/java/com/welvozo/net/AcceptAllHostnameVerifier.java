/*
 * Host name verifier whose check passes for every host name and TLS session.
 */
package com.welvozo.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class AcceptAllHostnameVerifier implements HostnameVerifier
{
	@Override
	public boolean verify(String nasUrl, SSLSession session)
	{
		return true;
	}
}
