/*
 * Carries the authDevice return value, written as field 0 by the processor and read back by the
 * client. read stops at a type-0 field, parses field 0 when its type is 12, and skips everything
 * else. write leaves out a null success, which the client then reports as an unknown result.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.a.a.f;
import org.apache.a.a.o;
import org.apache.a.a.r;
import org.apache.a.a.x;
import org.apache.a.i;

public final class AuthDaemonExternal$authDevice_result implements Serializable {
    /**
     * Id 0 must match the case 0 branch in read, or the client never fills success.
     */
    private static final f SUCCESS_FIELD_DESC = new f("success", (byte) 12, (short) 0);
    public ReturnAuthParameters success;

    public AuthDaemonExternal$authDevice_result() {
    }

    public AuthDaemonExternal$authDevice_result(ReturnAuthParameters success) {
        this.success = success;
    }

    public void read(o iprot) throws i {
        iprot.readStructBegin();
        while (true) {
            f field = iprot.readFieldBegin();
            if (field.b == (byte) 0) {
                iprot.readStructEnd();
                return;
            }
            switch (field.c) {
                case 0:
                    // A field 0 of any other type is skipped, leaving success null.
                    if (field.b != (byte) 12) {
                        r.a(iprot, field.b);
                        break;
                    }
                    this.success = new ReturnAuthParameters();
                    this.success.read(iprot);
                    break;
                default:
                    r.a(iprot, field.b);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    public void write(o oprot) throws i {
        oprot.writeStructBegin(new x("authDevice_result"));
        // With success null, only the stop marker is written, so the reader sees an empty struct.
        if (this.success != null) {
            oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
            this.success.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
