/*
 * X509 trust manager whose client and server checks return without throwing, so every certificate
 * chain passes them. It reports an empty array of accepted issuers.
 */
package com.welvozo.nas;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class TrustAllCertificatesManager implements X509TrustManager
{
    final DownloadTask owner;

    TrustAllCertificatesManager(DownloadTask o)
    {
        owner = o;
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
