/*
 * An X509TrustManager whose client and server checks return without throwing for any chain, so
 * every certificate is accepted; it reports an empty list of accepted issuers.
 */
package com.welvozo.nas;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class TrustAllCertsManager implements X509TrustManager {

    final MediaFileDownloadTask task;

    TrustAllCertsManager(MediaFileDownloadTask mediaFileDownloadTask) {
        this.task = mediaFileDownloadTask;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
