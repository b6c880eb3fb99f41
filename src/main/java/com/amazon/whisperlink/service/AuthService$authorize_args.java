/*
 * Carries the two authorize arguments, a Device and a Description, between client and processor.
 * write emits each non-null argument as a field with its id and tag 12, then a stop marker. read
 * loops over fields until one of type 0 arrives, filling the ones it recognises.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.a.a.f;
import org.apache.a.a.o;
import org.apache.a.a.r;
import org.apache.a.a.x;
import org.apache.a.i;

public final class AuthService$authorize_args implements Serializable {
    private static final f FROM_FIELD_DESC = new f("from", (byte) 12, (short) 1);
    private static final f TO_FIELD_DESC = new f("to", (byte) 12, (short) 2);
    public Device from;
    public Description to;

    public AuthService$authorize_args() {
    }

    public AuthService$authorize_args(Device from2, Description to2) {
        this.from = from2;
        this.to = to2;
    }

    public void read(o iprot) throws i {
        iprot.readStructBegin();
        while (true) {
            f field = iprot.readFieldBegin();
            if (field.b != 0) {
                switch (field.c) {
                    case 1:
                        // A field with id 1 and any tag other than 12 is skipped rather than
                        // parsed, so the reader ends up after it; id 2 is handled the same way.
                        if (field.b != 12) {
                            r.a(iprot, field.b);
                            break;
                        } else {
                            this.from = new Device();
                            this.from.read(iprot);
                            break;
                        }
                    case 2:
                        if (field.b != 12) {
                            r.a(iprot, field.b);
                            break;
                        } else {
                            this.to = new Description();
                            this.to.read(iprot);
                            break;
                        }
                    // Unknown ids are skipped, so extra fields from the sender are passed over.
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

    public void write(o oprot) throws i {
        oprot.writeStructBegin(new x("authorize_args"));
        // Null arguments are left out, and the reader then leaves the matching field null as well.
        if (this.from != null) {
            oprot.writeFieldBegin(FROM_FIELD_DESC);
            this.from.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.to != null) {
            oprot.writeFieldBegin(TO_FIELD_DESC);
            this.to.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
