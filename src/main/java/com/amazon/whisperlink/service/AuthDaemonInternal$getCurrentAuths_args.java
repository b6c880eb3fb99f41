/*
 * Empty argument struct for getCurrentAuths. write emits only the field stop and the struct end,
 * and read passes every incoming field to r.a until one with b equal to 0.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.a.a.f;
import org.apache.a.a.o;
import org.apache.a.a.r;
import org.apache.a.a.x;

public final class AuthDaemonInternal$getCurrentAuths_args
  implements Serializable
{
  public void read(o protocol)
  {
    protocol.readStructBegin();
    for (;;)
    {
      f field = protocol.readFieldBegin();
      if (field.b == 0) {
        break;
      }
      r.a(protocol, field.b);
      protocol.readFieldEnd();
    }
    protocol.readStructEnd();
  }
  
  public void write(o protocol)
  {
    protocol.writeStructBegin(new x("getCurrentAuths_args"));
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
