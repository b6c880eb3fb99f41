/*
 * Builds AuthDaemonExternal$Client objects: the one-argument form reads and writes through the
 * same protocol object, and getClient_2 returns the two-argument result typed as m.
 */
package com.amazon.whisperlink.service;

import org.apache.a.a.o;
import org.apache.a.m;
import org.apache.a.n;

public class AuthDaemonExternal$Client$Factory implements n {
    public AuthDaemonExternal$Client getClient(o iprot) {
        return new AuthDaemonExternal$Client(iprot, iprot);
    }

    public AuthDaemonExternal$Client getClient(o iprot, o oprot) {
        return new AuthDaemonExternal$Client(iprot, oprot);
    }

    public m getClient_2(o iprot, o oprot) {
        return getClient(iprot, oprot);
    }
}
