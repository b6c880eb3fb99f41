/*
 * Carries the getToken arguments: a Description, a Device and a manual-approval flag. Their field
 * ids are 1, 2 and 4, and read keeps each one only when its b code matches the descriptor. Any
 * other field, including id 3, goes to r.a. write omits null objects but always sends the flag.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.a.a.f;
import org.apache.a.a.o;
import org.apache.a.a.r;
import org.apache.a.a.x;
import org.apache.a.i;

public final class AuthDaemonInternal$getToken_args
  implements Serializable
{
  public Description serviceDescription;
  public Device authenticator;
  public boolean useManualApproval;
  private static final f SERVICE_DESCRIPTION_FIELD_DESC = new f("serviceDescription", (byte)12, (short)1);
  private static final f AUTHENTICATOR_FIELD_DESC = new f("authenticator", (byte)12, (short)2);
  private static final f USE_MANUAL_APPROVAL_FIELD_DESC = new f("useManualApproval", (byte)2, (short)4);
  private static final int __USEMANUALAPPROVAL_ISSET_ID = 0;
  /**
   * Records whether useManualApproval was supplied. It is set by the full constructor and by read,
   * but write ignores it.
   */
  private boolean[] __isset_vector = new boolean[1];
  
  public AuthDaemonInternal$getToken_args() {}
  
  public AuthDaemonInternal$getToken_args(Description serviceDescription, Device authenticator, boolean useManualApproval)
  {
    this.serviceDescription = serviceDescription;
    this.authenticator = authenticator;
    this.useManualApproval = useManualApproval;
    __isset_vector[0] = true;
  }
  
  public void read(o protocol)
    throws i
  {
    protocol.readStructBegin();
    for (;;)
    {
      f field = protocol.readFieldBegin();
      if (field.b == 0) {
        break;
      }
      switch (field.c)
      {
      // An id is accepted only together with its expected b code; a matching id with another code
      // is passed to r.a like an unknown field.
      case 1: 
        if (field.b == 12)
        {
          serviceDescription = new Description();
          serviceDescription.read(protocol);
        }
        else
        {
          r.a(protocol, field.b);
        }
        break;
      case 2: 
        if (field.b == 12)
        {
          authenticator = new Device();
          authenticator.read(protocol);
        }
        else
        {
          r.a(protocol, field.b);
        }
        break;
      case 4: 
        // Only a field 4 with b code 2 sets the flag. If it is missing, useManualApproval keeps
        // its current value (false on a new instance).
        if (field.b == 2)
        {
          useManualApproval = protocol.readBool();
          __isset_vector[0] = true;
        }
        else
        {
          r.a(protocol, field.b);
        }
        break;
      default: 
        r.a(protocol, field.b);
      }
      protocol.readFieldEnd();
    }
    protocol.readStructEnd();
  }
  
  public void write(o protocol)
    throws i
  {
    protocol.writeStructBegin(new x("getToken_args"));
    if (serviceDescription != null)
    {
      protocol.writeFieldBegin(SERVICE_DESCRIPTION_FIELD_DESC);
      serviceDescription.write(protocol);
      protocol.writeFieldEnd();
    }
    if (authenticator != null)
    {
      protocol.writeFieldBegin(AUTHENTICATOR_FIELD_DESC);
      authenticator.write(protocol);
      protocol.writeFieldEnd();
    }
    // Always written, so a default-constructed instance sends false.
    protocol.writeFieldBegin(USE_MANUAL_APPROVAL_FIELD_DESC);
    protocol.writeBool(useManualApproval);
    protocol.writeFieldEnd();
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
