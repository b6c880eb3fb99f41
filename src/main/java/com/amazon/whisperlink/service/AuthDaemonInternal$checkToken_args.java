/*
 * Carries the four checkToken arguments between client and processor. read takes fields until one
 * has b equal to 0. It keeps a field only when its id and its b code match the descriptor that
 * write uses, and passes any other field to r.a. Fields that never arrive keep their earlier
 * values. write sends the three object fields only when non-null, but always sends serviceVersion.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.a.a.f;
import org.apache.a.a.o;
import org.apache.a.a.r;
import org.apache.a.a.x;
import org.apache.a.i;

public final class AuthDaemonInternal$checkToken_args
  implements Serializable
{
  public AuthToken token;
  public String sid;
  public String otherDevice;
  public int serviceVersion;
  private static final f TOKEN_FIELD_DESC = new f("token", (byte)12, (short)1);
  private static final f SID_FIELD_DESC = new f("sid", (byte)11, (short)2);
  private static final f OTHER_DEVICE_FIELD_DESC = new f("otherDevice", (byte)11, (short)3);
  private static final f SERVICE_VERSION_FIELD_DESC = new f("serviceVersion", (byte)8, (short)4);
  private static final int __SERVICEVERSION_ISSET_ID = 0;
  /**
   * Records whether serviceVersion was supplied, since an int cannot be null. The constructor and
   * read set it, but write does not consult it.
   */
  private boolean[] __isset_vector = new boolean[1];
  
  public AuthDaemonInternal$checkToken_args() {}
  
  public AuthDaemonInternal$checkToken_args(AuthToken token, String sid, String otherDevice, int serviceVersion)
  {
    this.token = token;
    this.sid = sid;
    this.otherDevice = otherDevice;
    this.serviceVersion = serviceVersion;
    // The full constructor counts serviceVersion as set even when it is 0.
    __isset_vector[0] = true;
  }
  
  public void read(o protocol)
    throws i
  {
    protocol.readStructBegin();
    for (;;)
    {
      f field = protocol.readFieldBegin();
      // A field whose b is 0 ends the struct and the loop.
      if (field.b == 0) {
        break;
      }
      switch (field.c)
      {
      case 1: 
        if (field.b == 12)
        {
          // A fresh AuthToken is built for each field 1 read, so values from an earlier read are
          // not merged into it.
          token = new AuthToken();
          token.read(protocol);
        }
        else
        {
          r.a(protocol, field.b);
        }
        break;
      case 2: 
        if (field.b == 11) {
          sid = protocol.readString();
        } else {
          r.a(protocol, field.b);
        }
        break;
      case 3: 
        if (field.b == 11) {
          otherDevice = protocol.readString();
        } else {
          r.a(protocol, field.b);
        }
        break;
      case 4: 
        if (field.b == 8)
        {
          serviceVersion = protocol.readI32();
          // Set only when field 4 arrives with b code 8. If the field is missing, serviceVersion
          // keeps its current value (0 on a new instance) and the flag stays false.
          __isset_vector[0] = true;
        }
        else
        {
          r.a(protocol, field.b);
        }
        break;
      default: 
        // Unknown ids go to r.a and the loop continues, so extra fields do not stop the read.
        r.a(protocol, field.b);
      }
      protocol.readFieldEnd();
    }
    protocol.readStructEnd();
  }
  
  public void write(o protocol)
    throws i
  {
    protocol.writeStructBegin(new x("checkToken_args"));
    if (token != null)
    {
      protocol.writeFieldBegin(TOKEN_FIELD_DESC);
      token.write(protocol);
      protocol.writeFieldEnd();
    }
    if (sid != null)
    {
      protocol.writeFieldBegin(SID_FIELD_DESC);
      protocol.writeString(sid);
      protocol.writeFieldEnd();
    }
    if (otherDevice != null)
    {
      protocol.writeFieldBegin(OTHER_DEVICE_FIELD_DESC);
      protocol.writeString(otherDevice);
      protocol.writeFieldEnd();
    }
    // Written unconditionally, so a default-constructed instance sends serviceVersion 0.
    protocol.writeFieldBegin(SERVICE_VERSION_FIELD_DESC);
    protocol.writeI32(serviceVersion);
    protocol.writeFieldEnd();
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
