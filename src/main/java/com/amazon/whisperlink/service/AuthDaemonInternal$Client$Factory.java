/*
 * Creates AuthDaemonInternal$Client instances; the one-argument getClient passes the same protocol
 * object as both the input and the output side.
 */
package com.amazon.whisperlink.service;

import org.apache.a.a.o;
import org.apache.a.n;

public class AuthDaemonInternal$Client$Factory
  implements n
{
  public AuthDaemonInternal$Client getClient(o protocol)
  {
    return new AuthDaemonInternal$Client(protocol, protocol);
  }
  
  public AuthDaemonInternal$Client getClient(o inputProtocol, o outputProtocol)
  {
    return new AuthDaemonInternal$Client(inputProtocol, outputProtocol);
  }
}
