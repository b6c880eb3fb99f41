/*
 * Server-side dispatcher. It takes a request header, reading one if none is given, and picks the
 * branch whose name matches exactly, case included. It reads that call's args struct and passes
 * its fields to iface_. It then writes a reply with the same name, type byte 2 and the request's
 * sequence number, and flushes. An unmatched name gets a reply of type 3 carrying a c_2 with code
 * 1. requestRead records whether the request has been fully read, and the catch block uses it.
 */
package com.amazon.whisperlink.service;

import org.apache.a.a.n;
import org.apache.a.a.o;
import org.apache.a.a.p;
import org.apache.a.a.r;
import org.apache.a.c_2;
import org.apache.a.i;
import org.apache.a.j;

public class AuthDaemonInternal$Processor
  implements j
{
  /**
   * Handler every request is delegated to; it is set once by the constructor.
   */
  private AuthDaemonInternal$Iface iface_;
  
  public AuthDaemonInternal$Processor(AuthDaemonInternal$Iface iface)
  {
    iface_ = iface;
  }
  
  public boolean process(o iprot, o oprot)
    throws i
  {
    // Null makes the three-argument form read the header itself.
    return process(iprot, oprot, null);
  }
  
  public boolean process(o iprot, o oprot, n message)
    throws i
  {
    boolean handled = true;
    // Callers that already read the header to route the request pass it in, so the header is not
    // read twice.
    if (message == null) {
      message = iprot.readMessageBegin();
    }
    // Echoed in the reply so the client's sequence check accepts it. For example, a request with c
    // 7 gets a reply with c 7.
    int seqid = message.c;
    boolean requestRead = false;
    try
    {
      if (message.a.equals("getToken"))
      {
        AuthDaemonInternal$getToken_args args = new AuthDaemonInternal$getToken_args();
        args.read(iprot);
        iprot.readMessageEnd();
        // Set right after the request is consumed, so a p thrown later by iface_ or by the reply
        // write is rethrown instead of answered.
        requestRead = true;
        AuthDaemonInternal$getToken_result result = new AuthDaemonInternal$getToken_result();
        result.success = iface_.getToken(args.serviceDescription, args.authenticator, args.useManualApproval);
        oprot.writeMessageBegin(new n("getToken", (byte)2, seqid));
        result.write(oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
      }
      else if (message.a.equals("getTokenForInternalRoute"))
      {
        AuthDaemonInternal$getTokenForInternalRoute_args args = new AuthDaemonInternal$getTokenForInternalRoute_args();
        args.read(iprot);
        iprot.readMessageEnd();
        requestRead = true;
        AuthDaemonInternal$getTokenForInternalRoute_result result = new AuthDaemonInternal$getTokenForInternalRoute_result();
        result.success = iface_.getTokenForInternalRoute(args.serviceDescription);
        oprot.writeMessageBegin(new n("getTokenForInternalRoute", (byte)2, seqid));
        result.write(oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
      }
      else if (message.a.equals("checkToken"))
      {
        AuthDaemonInternal$checkToken_args args = new AuthDaemonInternal$checkToken_args();
        args.read(iprot);
        iprot.readMessageEnd();
        requestRead = true;
        AuthDaemonInternal$checkToken_result result = new AuthDaemonInternal$checkToken_result();
        result.success = iface_.checkToken(args.token, args.sid, args.otherDevice, args.serviceVersion);
        oprot.writeMessageBegin(new n("checkToken", (byte)2, seqid));
        result.write(oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
      }
      else if (message.a.equals("revokeToken"))
      {
        AuthDaemonInternal$revokeToken_args args = new AuthDaemonInternal$revokeToken_args();
        args.read(iprot);
        iprot.readMessageEnd();
        requestRead = true;
        AuthDaemonInternal$revokeToken_result result = new AuthDaemonInternal$revokeToken_result();
        result.success = iface_.revokeToken(args.otherDevice);
        // Marks the boolean as present. Without it, revokeToken_result.write omits the field and
        // the client reports code 5.
        result.__isset_vector[0] = true;
        oprot.writeMessageBegin(new n("revokeToken", (byte)2, seqid));
        result.write(oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
      }
      else if (message.a.equals("getCurrentAuths"))
      {
        AuthDaemonInternal$getCurrentAuths_args args = new AuthDaemonInternal$getCurrentAuths_args();
        args.read(iprot);
        iprot.readMessageEnd();
        requestRead = true;
        AuthDaemonInternal$getCurrentAuths_result result = new AuthDaemonInternal$getCurrentAuths_result();
        result.success = iface_.getCurrentAuths();
        oprot.writeMessageBegin(new n("getCurrentAuths", (byte)2, seqid));
        result.write(oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
      }
      else
      {
        // Unknown method: skip its arguments and reply with an exception message
        r.a(iprot, (byte)12);
        iprot.readMessageEnd();
        requestRead = true;
        c_2 exception = new c_2(1, "Invalid method name: '" + message.a + "'");
        // Uses the request's own name and sequence number, so the reply matches the call the
        // client made.
        oprot.writeMessageBegin(new n(message.a, (byte)3, message.c));
        exception.b(oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
      }
    }
    catch (p e)
    {
      // A p at this point came from the handler or the reply write, so it goes to the caller with
      // no error reply.
      if (requestRead)
      {
        throw e;
      }
      iprot.readMessageEnd();
      // A p while reading the request becomes an error reply with code 7 and makes process return
      // false. Any other throwable from a handler leaves this method with no reply written.
      c_2 exception = new c_2(7, e.getMessage());
      oprot.writeMessageBegin(new n(message.a, (byte)3, seqid));
      exception.b(oprot);
      oprot.writeMessageEnd();
      oprot.getTransport().flush();
      handled = false;
    }
    // True for every matched name and for the invalid-name reply; false only after the code 7
    // error reply.
    return handled;
  }
}
