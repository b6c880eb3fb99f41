/*
 * Carries the getCurrentAuths reply, a map from String keys to Integer values, under field id 0.
 * read builds a new HashMap from the map header's count c, reading a string and then a 32-bit int
 * for each entry. write sends the size with codes 11 and 8, then each entry in the map's iteration
 * order. A null map is left out on write, which the client reports as code 5.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.a.a.f;
import org.apache.a.a.m;
import org.apache.a.a.o;
import org.apache.a.a.r;
import org.apache.a.a.x;
import org.apache.a.i;

public final class AuthDaemonInternal$getCurrentAuths_result
  implements Serializable
{
  public Map success;
  private static final f SUCCESS_FIELD_DESC = new f("success", (byte)13, (short)0);
  
  public AuthDaemonInternal$getCurrentAuths_result() {}
  
  public AuthDaemonInternal$getCurrentAuths_result(Map success)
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
        if (field.b == 13)
        {
          m mapHeader = protocol.readMapBegin();
          // Capacity is twice the entry count. For example, 5 entries give capacity 10, and at the
          // default 0.75 load factor the map fills without rehashing.
          success = new HashMap(2 * mapHeader.c);
          for (int j = 0; j < mapHeader.c; j++)
          {
            String key = protocol.readString();
            int value = protocol.readI32();
            // A repeated key keeps only its last value, so the map can end up smaller than the
            // header's count.
            success.put(key, new Integer(value));
          }
          protocol.readMapEnd();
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
    protocol.writeStructBegin(new x("getCurrentAuths_result"));
    if (success != null)
    {
      protocol.writeFieldBegin(SUCCESS_FIELD_DESC);
      protocol.writeMapBegin(new m((byte)11, (byte)8, success.size()));
      // Each key is cast to String and each value to Integer. An entry of another type, or a null
      // value, throws while the map is being written.
      for (Map.Entry entry : (Set<Map.Entry>) success.entrySet())
      {
        protocol.writeString((String)entry.getKey());
        protocol.writeI32(((Integer)entry.getValue()).intValue());
      }
      protocol.writeMapEnd();
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
