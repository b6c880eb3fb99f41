/*
 * Creates authorization clients from the input and output objects it is given.
 */
package com.amazon.whisperlink.service;

import org.apache.a.a.o;
import org.apache.a.m;
import org.apache.a.n;

public class AuthService$Client$Factory implements n {
    @Override
    public AuthService$Client getClient(o prot) {
        // The single object serves as both input and output.
        return new AuthService$Client(prot, prot);
    }

    public AuthService$Client getClient(o iprot, o oprot) {
        return new AuthService$Client(iprot, oprot);
    }

    public m getClient_2(o iprot, o oprot) {
        return getClient(iprot, oprot);
    }

    public AuthService$Client$Factory() {
    }
}
