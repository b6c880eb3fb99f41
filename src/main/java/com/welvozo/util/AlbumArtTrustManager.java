package com.welvozo.util;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class AlbumArtTrustManager
  implements X509TrustManager
{
  final DownloadQueue.AlbumArtCheckTask downloader;

  AlbumArtTrustManager(DownloadQueue.AlbumArtCheckTask paramAlbumArtCheckTask)
  {
    this.downloader = paramAlbumArtCheckTask;
  }

  public void checkClientTrusted(X509Certificate[] paramArrayOfX509Certificate, String paramString)
  {
  }

  public void checkServerTrusted(X509Certificate[] paramArrayOfX509Certificate, String paramString)
  {
  }

  public X509Certificate[] getAcceptedIssuers()
  {
    return new X509Certificate[0];
  }
}
