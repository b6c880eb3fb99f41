/*
 * Carries the authorize return value as field id 0 with tag 12. read stores it in success only
 * when that field arrives with tag 12, skipping everything else until the type 0 end marker. write
 * omits the field when success is null.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.a.a.f;
import org.apache.a.a.o;
import org.apache.a.a.p;
import org.apache.a.a.r;
import org.apache.a.a.x;

public final class AuthService$authorize_result implements Serializable {
    private static final f SUCCESS_FIELD_DESC = new f("success", (byte) 12, (short) 0);
    public AuthResult success;

    public AuthService$authorize_result() {
    }

    public AuthService$authorize_result(AuthResult success2) {
        this.success = success2;
    }

    public void read(o iprot) throws p {
        iprot.readStructBegin();
        while (true) {
            f field = iprot.readFieldBegin();
            if (field.b != 0) {
                switch (field.c) {
                    // Id 0 is where the client looks for the result; any id or tag mismatch leaves
                    // success null.
                    case 0:
                        if (field.b != 12) {
                            r.a(iprot, field.b);
                            break;
                        } else {
                            this.success = new AuthResult();
                            this.success.read(iprot);
                            break;
                        }
                    default:
                        r.a(iprot, field.b);
                        break;
                }
                iprot.readFieldEnd();
            } else {
                iprot.readStructEnd();
                return;
            }
        }
    }

    public void write(o oprot) throws p {
        oprot.writeStructBegin(new x("authorize_result"));
        // Writing a null success produces an empty struct, which the client reports as an unknown
        // result.
        if (this.success != null) {
            oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
            this.success.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
