/*
 * Client side of authDevice: it writes the request through oprot_, flushes, then blocks reading
 * the reply from iprot_. Each call increments seqid_, and a reply carrying a different sequence
 * number is rejected.
 */
package com.amazon.whisperlink.service;

import org.apache.a.a.n;
import org.apache.a.a.o;
import org.apache.a.c_2;
import org.apache.a.m;

public class AuthDaemonExternal$Client implements AuthDaemonExternal$Iface, m {
    protected o iprot_;
    protected o oprot_;
    protected int seqid_;

    public AuthDaemonExternal$Client(o iprot, o oprot) {
        this.iprot_ = iprot;
        this.oprot_ = oprot;
    }

    public o getInputProtocol() {
        return this.iprot_;
    }

    public o getOutputProtocol() {
        return this.oprot_;
    }

    public ReturnAuthParameters authDevice(AuthParameters params, Device otherDevice) {
        try {
            // The pre-increment makes the first call use sequence number 1; the processor echoes
            // the incoming number back.
            this.oprot_.writeMessageBegin(new n("authDevice", (byte) 1, ++this.seqid_));
            new AuthDaemonExternal$authDevice_args(params, otherDevice).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            n msg = this.iprot_.readMessageBegin();
            // Kind 3 is the value the processor writes for error replies; the value c_2.a builds
            // from iprot_ is thrown after the message end is consumed.
            if (msg.b == (byte) 3) {
                c_2 x = c_2.a(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.c != this.seqid_) {
                throw new c_2(4, "authDevice failed: out of sequence response");
            } else {
                AuthDaemonExternal$authDevice_result result = new AuthDaemonExternal$authDevice_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // A reply without a success field fails with code 5.
                if (result.success != null) {
                    return result.success;
                }
                throw new c_2(5, "authDevice failed: unknown result");
            }
        } catch (Throwable thrown) {
            // Checked exceptions from the protocol reach the caller unwrapped, even though
            // authDevice declares none.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
