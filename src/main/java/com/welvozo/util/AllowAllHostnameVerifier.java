/*
 * HostnameVerifier set on the HTTPS connections of the download tasks; verify returns true for
 * every hostname and session it receives.
 */
package com.welvozo.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class AllowAllHostnameVerifier
  implements HostnameVerifier
{
  final DownloadQueue downloader;

  public AllowAllHostnameVerifier(DownloadQueue downloader)
  {
    this.downloader = downloader;
  }

  public boolean verify(String hostname, SSLSession session)
  {
    return true;
  }
}
