/*
 * X509TrustManager installed in MediaDownloadTask's TLS context; checkClientTrusted and
 * checkServerTrusted return without throwing for any chain, and getAcceptedIssuers returns an
 * empty array.
 */
package com.welvozo.util;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class MediaDownloadTrustManager
  implements X509TrustManager
{
  final MediaDownloadTask downloader;

  MediaDownloadTrustManager(MediaDownloadTask downloader)
  {
    this.downloader = downloader;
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
