/*
 * Holds revokeToken's boolean reply under field id 0, with __isset_vector[0] tracking whether it
 * is present. read sets both only when field 0 arrives with b code 2. write sends the field only
 * when the flag is set, so a false result still reaches the client as long as the flag was set.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.a.a.f;
import org.apache.a.a.o;
import org.apache.a.a.p;
import org.apache.a.a.r;
import org.apache.a.a.x;

public final class AuthDaemonInternal$revokeToken_result
  implements Serializable
{
  public boolean success;
  /**
   * Package-private, so the client and processor in this package read and set the flag directly.
   */
  boolean[] __isset_vector = new boolean[1];
  private static final f SUCCESS_FIELD_DESC = new f("success", (byte)2, (short)0);
  private static final int __SUCCESS_ISSET_ID = 0;
  
  public AuthDaemonInternal$revokeToken_result() {}
  
  public AuthDaemonInternal$revokeToken_result(boolean success)
  {
    this.success = success;
    __isset_vector[0] = true;
  }
  
  public void read(o protocol)
    throws p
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
        if (field.b == 2)
        {
          success = protocol.readBool();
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
    throws p
  {
    protocol.writeStructBegin(new x("revokeToken_result"));
    // Depends on the flag, not on success, because a false result must still be sent.
    if (__isset_vector[0])
    {
      protocol.writeFieldBegin(SUCCESS_FIELD_DESC);
      protocol.writeBool(success);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
