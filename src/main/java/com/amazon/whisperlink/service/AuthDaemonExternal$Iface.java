/*
 * Declares the single authDevice operation that the client implements and the processor calls.
 */
package com.amazon.whisperlink.service;

import org.apache.a.i;

public interface AuthDaemonExternal$Iface {
    ReturnAuthParameters authDevice(AuthParameters authParameters, Device device) throws i;
}
