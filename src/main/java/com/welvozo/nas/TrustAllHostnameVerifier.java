/*
 * Hostname verifier whose verify returns true for every hostname and session; the owner field is
 * stored but never read.
 */
package com.welvozo.nas;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class TrustAllHostnameVerifier implements HostnameVerifier
{
    final BrowserFragment owner;

    public TrustAllHostnameVerifier(BrowserFragment ownerBrowserFragment)
    {
        owner = ownerBrowserFragment;
    }

    public boolean verify(String hostname, SSLSession session)
    {
        return true;
    }
}
