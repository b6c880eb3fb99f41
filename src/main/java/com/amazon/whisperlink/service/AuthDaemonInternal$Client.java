/*
 * Client side of the AuthDaemonInternal calls. Each method increments seqid_ and writes a message
 * named after the call with that number to oprot_. It then writes the call's args struct, flushes
 * the output transport and reads the reply from iprot_. A reply header whose b is 3 makes the
 * method read a c_2 from the input and throw it. A header whose c differs from seqid_ throws a c_2
 * with code 4, and a result read without a value throws code 5. All methods share seqid_ and both
 * protocols with no locking, and each waits for its reply before returning.
 */
package com.amazon.whisperlink.service;

import java.util.Map;

import org.apache.a.a.n;
import org.apache.a.a.o;
import org.apache.a.c_2;
import org.apache.a.m;

public class AuthDaemonInternal$Client
  implements AuthDaemonInternal$Iface, m
{
  /**
   * Sequence number of the latest request. It starts at 0 and is pre-incremented, so the first
   * request carries 1, the next 2, and so on; each reply's c must equal the current value.
   */
  protected int seqid_;
  protected o iprot_;
  protected o oprot_;
  
  /**
   * Both protocols are stored as given; the factory's one-argument form makes them the same
   * object.
   */
  public AuthDaemonInternal$Client(o iprot, o oprot)
  {
    iprot_ = iprot;
    oprot_ = oprot;
  }
  
  /**
   * Returns the AuthResult decoded by checkToken_result. Any throwable raised while writing,
   * reading or checking the reply leaves through sneakyThrow with its original type.
   */
  public AuthResult checkToken(AuthToken token, String sid, String otherDevice, int serviceVersion)
  {
    try
    {
      oprot_.writeMessageBegin(new n("checkToken", (byte)1, ++seqid_));
      AuthDaemonInternal$checkToken_args args = new AuthDaemonInternal$checkToken_args(token, sid, otherDevice, serviceVersion);
      args.write(oprot_);
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
      n message = iprot_.readMessageBegin();
      if (message.b == 3)
      {
        c_2 exception = c_2.a(iprot_);
        // Ends the reply message before throwing, so the error struct is read to the end of its
        // message.
        iprot_.readMessageEnd();
        throw exception;
      }
      // Compares against the value incremented when this request was written. For example, after
      // two earlier calls seqid_ is 3, and a reply carrying c equal to 2 is rejected with code 4.
      if (message.c != seqid_) {
        throw new c_2(4, "checkToken failed: out of sequence response");
      }
      AuthDaemonInternal$checkToken_result result = new AuthDaemonInternal$checkToken_result();
      result.read(iprot_);
      iprot_.readMessageEnd();
      // A null success means the reply held no field 0 that checkToken_result.read accepted, so
      // there is nothing to return.
      if (result.success != null) {
        return result.success;
      }
      throw new c_2(5, "checkToken failed: unknown result");
    }
    catch (Throwable throwable)
    {
      // sneakyThrow always throws; its RuntimeException return type only lets this throw statement
      // compile.
      throw sneakyThrow(throwable);
    }
  }
  
  /**
   * Returns the String-to-Integer map built by getCurrentAuths_result.read. A reply with an empty
   * map still yields a non-null map, which is returned.
   */
  public Map getCurrentAuths()
  {
    try
    {
      oprot_.writeMessageBegin(new n("getCurrentAuths", (byte)1, ++seqid_));
      AuthDaemonInternal$getCurrentAuths_args args = new AuthDaemonInternal$getCurrentAuths_args();
      args.write(oprot_);
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
      n message = iprot_.readMessageBegin();
      if (message.b == 3)
      {
        c_2 exception = c_2.a(iprot_);
        iprot_.readMessageEnd();
        throw exception;
      }
      if (message.c != seqid_) {
        throw new c_2(4, "getCurrentAuths failed: out of sequence response");
      }
      AuthDaemonInternal$getCurrentAuths_result result = new AuthDaemonInternal$getCurrentAuths_result();
      result.read(iprot_);
      iprot_.readMessageEnd();
      if (result.success != null) {
        return result.success;
      }
      throw new c_2(5, "getCurrentAuths failed: unknown result");
    }
    catch (Throwable throwable)
    {
      throw sneakyThrow(throwable);
    }
  }
  
  /**
   * Returns the protocol objects passed to the constructor.
   */
  public o getInputProtocol()
  {
    return iprot_;
  }
  
  public o getOutputProtocol()
  {
    return oprot_;
  }
  
  /**
   * Sends the description, the authenticator and the approval flag, and returns the AuthToken from
   * field 0 of the reply.
   */
  public AuthToken getToken(Description serviceDescription, Device authenticator, boolean useManualApproval)
  {
    try
    {
      oprot_.writeMessageBegin(new n("getToken", (byte)1, ++seqid_));
      AuthDaemonInternal$getToken_args args = new AuthDaemonInternal$getToken_args(serviceDescription, authenticator, useManualApproval);
      args.write(oprot_);
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
      n message = iprot_.readMessageBegin();
      if (message.b == 3)
      {
        c_2 exception = c_2.a(iprot_);
        iprot_.readMessageEnd();
        throw exception;
      }
      if (message.c != seqid_) {
        throw new c_2(4, "getToken failed: out of sequence response");
      }
      AuthDaemonInternal$getToken_result result = new AuthDaemonInternal$getToken_result();
      result.read(iprot_);
      iprot_.readMessageEnd();
      if (result.success != null) {
        return result.success;
      }
      throw new c_2(5, "getToken failed: unknown result");
    }
    catch (Throwable throwable)
    {
      throw sneakyThrow(throwable);
    }
  }
  
  /**
   * Same request and reply sequence as getToken, with the Description as its only argument.
   */
  public AuthToken getTokenForInternalRoute(Description serviceDescription)
  {
    try
    {
      oprot_.writeMessageBegin(new n("getTokenForInternalRoute", (byte)1, ++seqid_));
      AuthDaemonInternal$getTokenForInternalRoute_args args = new AuthDaemonInternal$getTokenForInternalRoute_args(serviceDescription);
      args.write(oprot_);
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
      n message = iprot_.readMessageBegin();
      if (message.b == 3)
      {
        c_2 exception = c_2.a(iprot_);
        iprot_.readMessageEnd();
        throw exception;
      }
      if (message.c != seqid_) {
        throw new c_2(4, "getTokenForInternalRoute failed: out of sequence response");
      }
      AuthDaemonInternal$getTokenForInternalRoute_result result = new AuthDaemonInternal$getTokenForInternalRoute_result();
      result.read(iprot_);
      iprot_.readMessageEnd();
      if (result.success != null) {
        return result.success;
      }
      throw new c_2(5, "getTokenForInternalRoute failed: unknown result");
    }
    catch (Throwable throwable)
    {
      throw sneakyThrow(throwable);
    }
  }
  
  /**
   * The result holds a primitive boolean, which cannot be null, so this method tests the set flag
   * instead. A reply that never set the flag throws code 5, even though success would read as
   * false.
   */
  public boolean revokeToken(String otherDevice)
  {
    try
    {
      oprot_.writeMessageBegin(new n("revokeToken", (byte)1, ++seqid_));
      AuthDaemonInternal$revokeToken_args args = new AuthDaemonInternal$revokeToken_args(otherDevice);
      args.write(oprot_);
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
      n message = iprot_.readMessageBegin();
      if (message.b == 3)
      {
        c_2 exception = c_2.a(iprot_);
        iprot_.readMessageEnd();
        throw exception;
      }
      if (message.c != seqid_) {
        throw new c_2(4, "revokeToken failed: out of sequence response");
      }
      AuthDaemonInternal$revokeToken_result result = new AuthDaemonInternal$revokeToken_result();
      result.read(iprot_);
      iprot_.readMessageEnd();
      if (result.__isset_vector[0]) {
        return result.success;
      }
      throw new c_2(5, "revokeToken failed: unknown result");
    }
    catch (Throwable throwable)
    {
      throw sneakyThrow(throwable);
    }
  }
  
  // Rethrows any throwable without requiring it to be declared.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable)
    throws T
  {
    // The unchecked cast lets any checked exception leave a method that does not declare it.
    throw (T) throwable;
  }
}
