/*
 * Declares the five AuthDaemonInternal operations that the client stub implements and the
 * processor dispatches to. getToken and getTokenForInternalRoute declare i; checkToken declares
 * WPTException and EncryptionException.
 */
package com.amazon.whisperlink.service;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.transport.EncryptionException;

import java.util.Map;

import org.apache.a.i;

public abstract interface AuthDaemonInternal$Iface
{
  public abstract AuthToken getToken(Description serviceDescription, Device authenticator, boolean useManualApproval)
    throws i;
  
  public abstract AuthToken getTokenForInternalRoute(Description serviceDescription)
    throws i;
  
  public abstract AuthResult checkToken(AuthToken token, String sid, String otherDevice, int serviceVersion)
    throws WPTException, EncryptionException;
  
  public abstract boolean revokeToken(String otherDevice);
  
  public abstract Map getCurrentAuths();
}
