package com.welvozo.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class AllowAllHostnameVerifier
  implements HostnameVerifier
{
  final DownloadQueue downloader;

  public AllowAllHostnameVerifier(DownloadQueue paramDownloadQueue)
  {
    this.downloader = paramDownloadQueue;
  }

  public boolean verify(String paramString, SSLSession paramSSLSession)
  {
    return true;
  }
}
