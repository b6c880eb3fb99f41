/*
 * Holds the two authDevice arguments and moves them through a protocol. write emits params as
 * field 1 and otherDevice as field 2, each only when non-null, followed by a stop marker. read
 * loops over fields until one has type 0 and fills the ids it recognizes. The client writes this
 * and the processor reads it.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.a.a.f;
import org.apache.a.a.o;
import org.apache.a.a.r;
import org.apache.a.a.x;
import org.apache.a.i;

public final class AuthDaemonExternal$authDevice_args implements Serializable {
    /**
     * The ids and type bytes here must match read's case labels and type checks, or the receiving
     * side skips the values.
     */
    private static final f OTHER_DEVICE_FIELD_DESC = new f("otherDevice", (byte) 12, (short) 2);
    private static final f PARAMS_FIELD_DESC = new f("params", (byte) 12, (short) 1);
    public Device otherDevice;
    public AuthParameters params;

    public AuthDaemonExternal$authDevice_args() {
    }

    public AuthDaemonExternal$authDevice_args(AuthParameters params, Device otherDevice) {
        this.params = params;
        this.otherDevice = otherDevice;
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
                case 1:
                    // An id of 1 with a type other than 12 is skipped rather than parsed, so
                    // params stays null.
                    if (field.b != (byte) 12) {
                        r.a(iprot, field.b);
                        break;
                    }
                    this.params = new AuthParameters();
                    this.params.read(iprot);
                    break;
                case 2:
                    if (field.b != (byte) 12) {
                        r.a(iprot, field.b);
                        break;
                    }
                    this.otherDevice = new Device();
                    this.otherDevice.read(iprot);
                    break;
                // Unknown ids are skipped, so extra fields from a sender cause no error.
                default:
                    r.a(iprot, field.b);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    public void write(o oprot) throws i {
        oprot.writeStructBegin(new x("authDevice_args"));
        // Null fields are left out entirely; the reader then leaves them null.
        if (this.params != null) {
            oprot.writeFieldBegin(PARAMS_FIELD_DESC);
            this.params.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.otherDevice != null) {
            oprot.writeFieldBegin(OTHER_DEVICE_FIELD_DESC);
            this.otherDevice.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
