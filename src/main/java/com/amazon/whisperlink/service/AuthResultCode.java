/*
 * Defines a closed set of authorization outcome codes as shared constants, each holding a fixed
 * int, and converts ints and names back to those constants. The constructor is private, so these
 * nine constants are the only instances this class creates. findByValue and findByName each return
 * null for anything outside the set, so callers must check before using the result.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.a.h;

public class AuthResultCode implements Serializable, h {
    public static final AuthResultCode INVALID_AUTHORIZATION_RECORD = new AuthResultCode(5);
    public static final AuthResultCode INVALID_NONCE = new AuthResultCode(6);
    public static final AuthResultCode NOT_AUTHORIZED = new AuthResultCode(3);
    public static final AuthResultCode NO_AUTHORIZATION_RECORD = new AuthResultCode(4);
    public static final AuthResultCode REQUEST_TIMEOUT = new AuthResultCode(2);
    public static final AuthResultCode SUCCESS = new AuthResultCode(0);
    public static final AuthResultCode UNKNOWN_DEVICE = new AuthResultCode(8);
    public static final AuthResultCode UNKNOWN_FAILURE = new AuthResultCode(7);
    public static final AuthResultCode USER_REJECTED = new AuthResultCode(1);
    /**
     * The number AuthResult writes to and reads from streams.
     */
    private final int value;

    private AuthResultCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * For example, 6 yields INVALID_NONCE, while 9 or -1 yields null.
     */
    public static AuthResultCode findByValue(int value) {
        switch (value) {
            case 0:
                return SUCCESS;
            case 1:
                return USER_REJECTED;
            case 2:
                return REQUEST_TIMEOUT;
            case 3:
                return NOT_AUTHORIZED;
            case 4:
                return NO_AUTHORIZATION_RECORD;
            case 5:
                return INVALID_AUTHORIZATION_RECORD;
            case 6:
                return INVALID_NONCE;
            case 7:
                return UNKNOWN_FAILURE;
            case 8:
                return UNKNOWN_DEVICE;
            default:
                return null;
        }
    }

    /**
     * Matching is exact and case-sensitive against the constant names, so null or "success" yields
     * null.
     */
    public static AuthResultCode findByName(String name) {
        if ("SUCCESS".equals(name)) {
            return SUCCESS;
        }
        if ("USER_REJECTED".equals(name)) {
            return USER_REJECTED;
        }
        if ("REQUEST_TIMEOUT".equals(name)) {
            return REQUEST_TIMEOUT;
        }
        if ("NOT_AUTHORIZED".equals(name)) {
            return NOT_AUTHORIZED;
        }
        if ("NO_AUTHORIZATION_RECORD".equals(name)) {
            return NO_AUTHORIZATION_RECORD;
        }
        if ("INVALID_AUTHORIZATION_RECORD".equals(name)) {
            return INVALID_AUTHORIZATION_RECORD;
        }
        if ("INVALID_NONCE".equals(name)) {
            return INVALID_NONCE;
        }
        if ("UNKNOWN_FAILURE".equals(name)) {
            return UNKNOWN_FAILURE;
        }
        if ("UNKNOWN_DEVICE".equals(name)) {
            return UNKNOWN_DEVICE;
        }
        return null;
    }
}
