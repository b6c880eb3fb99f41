/*
 * Carries revokeToken's otherDevice string as field 1. read takes it only with b code 11, passes
 * other fields to r.a, and stops at a field with b equal to 0. write omits a null string, so the
 * processor then passes null to the handler.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.a.a.f;
import org.apache.a.a.o;
import org.apache.a.a.r;
import org.apache.a.a.x;
import org.apache.a.i;

public final class AuthDaemonInternal$revokeToken_args
  implements Serializable
{
  public String otherDevice;
  private static final f OTHER_DEVICE_FIELD_DESC = new f("otherDevice", (byte)11, (short)1);
  
  public AuthDaemonInternal$revokeToken_args() {}
  
  public AuthDaemonInternal$revokeToken_args(String otherDevice)
  {
    this.otherDevice = otherDevice;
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
      case 1: 
        // A field 1 of any other type is passed to r.a, leaving otherDevice unchanged.
        if (field.b == 11) {
          otherDevice = protocol.readString();
        } else {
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
    protocol.writeStructBegin(new x("revokeToken_args"));
    if (otherDevice != null)
    {
      protocol.writeFieldBegin(OTHER_DEVICE_FIELD_DESC);
      protocol.writeString(otherDevice);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
