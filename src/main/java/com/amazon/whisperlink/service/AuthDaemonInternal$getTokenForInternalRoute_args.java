/*
 * Wraps getTokenForInternalRoute's single Description argument as field 1. read accepts field 1
 * only with b code 12 and builds a fresh Description from the stream. It hands any other field to
 * r.a until one with b equal to 0. write skips the field when serviceDescription is null, so the
 * processor then passes null to the handler.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.a.a.f;
import org.apache.a.a.o;
import org.apache.a.a.r;
import org.apache.a.a.x;
import org.apache.a.i;

public final class AuthDaemonInternal$getTokenForInternalRoute_args
  implements Serializable
{
  public Description serviceDescription;
  private static final f SERVICE_DESCRIPTION_FIELD_DESC = new f("serviceDescription", (byte)12, (short)1);
  
  public AuthDaemonInternal$getTokenForInternalRoute_args() {}
  
  public AuthDaemonInternal$getTokenForInternalRoute_args(Description serviceDescription)
  {
    this.serviceDescription = serviceDescription;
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
        if (field.b == 12)
        {
          // A new Description is created on each read, so nothing from an earlier object is
          // reused.
          serviceDescription = new Description();
          serviceDescription.read(protocol);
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
    protocol.writeStructBegin(new x("getTokenForInternalRoute_args"));
    if (serviceDescription != null)
    {
      protocol.writeFieldBegin(SERVICE_DESCRIPTION_FIELD_DESC);
      serviceDescription.write(protocol);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
