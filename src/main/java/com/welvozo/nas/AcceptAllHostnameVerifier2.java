/*
 * Host name check for the download's HTTPS connections that returns true for every host name and
 * session; the stored player is never consulted.
 */
package com.welvozo.nas;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class AcceptAllHostnameVerifier2 implements HostnameVerifier {

    final MultiPlayer player;

    public AcceptAllHostnameVerifier2(MultiPlayer player) {
        this.player = player;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return true;
    }
}
