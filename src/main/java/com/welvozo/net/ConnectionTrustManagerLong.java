/*
 * Trust manager that HttpConnection.postRequestLongTimeout installs in its TLS context. Both check
 * methods return without throwing for any chain, and it lists no accepted issuers.
 */
package com.welvozo.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class ConnectionTrustManagerLong implements X509TrustManager
{
    /**
     * Holds the connection that created this manager; none of the methods shown read it.
     */
    final HttpConnection outerConnection;

    ConnectionTrustManagerLong(HttpConnection conn)
    {
    	outerConnection = conn;
    }
    
    public void checkClientTrusted(X509Certificate[] chain, String authType)
    {
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType)
    {
    }

    public X509Certificate[] getAcceptedIssuers()
    {
    	return new X509Certificate[0];
    }
}
