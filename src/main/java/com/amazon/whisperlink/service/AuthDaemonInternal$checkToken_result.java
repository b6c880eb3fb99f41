/*
 * Holds checkToken's AuthResult reply under field id 0. read keeps field 0 only when its b code is
 * 12, building a new AuthResult from the stream. write omits the field when success is null, and
 * the client turns that into a code 5 failure.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.a.a.f;
import org.apache.a.a.o;
import org.apache.a.a.p;
import org.apache.a.a.r;
import org.apache.a.a.x;

public final class AuthDaemonInternal$checkToken_result
  implements Serializable
{
  public AuthResult success;
  private static final f SUCCESS_FIELD_DESC = new f("success", (byte)12, (short)0);
  
  public AuthDaemonInternal$checkToken_result() {}
  
  public AuthDaemonInternal$checkToken_result(AuthResult success)
  {
    this.success = success;
  }
  
  public void read(o protocol)
    throws p
  {
    protocol.readStructBegin();
    for (;;)
    {
      f field = protocol.readFieldBegin();
      // A field whose b is 0 ends the struct; any other id goes to r.a, so unknown fields are
      // passed over.
      if (field.b == 0) {
        break;
      }
      switch (field.c)
      {
      case 0: 
        if (field.b == 12)
        {
          success = new AuthResult();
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
    throws p
  {
    protocol.writeStructBegin(new x("checkToken_result"));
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
