/*
 * Holds getTokenForInternalRoute's AuthToken reply under field id 0. read accepts that field only
 * with b code 12 and passes other fields to r.a. write leaves the field out when success is null,
 * which makes the client throw code 5.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.a.a.f;
import org.apache.a.a.o;
import org.apache.a.a.r;
import org.apache.a.a.x;
import org.apache.a.i;

public final class AuthDaemonInternal$getTokenForInternalRoute_result
  implements Serializable
{
  public AuthToken success;
  private static final f SUCCESS_FIELD_DESC = new f("success", (byte)12, (short)0);
  
  public AuthDaemonInternal$getTokenForInternalRoute_result() {}
  
  public AuthDaemonInternal$getTokenForInternalRoute_result(AuthToken success)
  {
    this.success = success;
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
      case 0: 
        if (field.b == 12)
        {
          // A fresh AuthToken is built from the stream and replaces any earlier value.
          success = new AuthToken();
          success.read(protocol);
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
    protocol.writeStructBegin(new x("getTokenForInternalRoute_result"));
    if (success != null)
    {
      protocol.writeFieldBegin(SUCCESS_FIELD_DESC);
      success.write(protocol);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
