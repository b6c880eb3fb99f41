/*
 * Client side of the authorize call. It writes a request tagged with a fresh sequence number,
 * flushes it, then reads and checks the reply from the input side. Every failure, checked or not,
 * leaves authorize through rethrow without being declared.
 */
package com.amazon.whisperlink.service;

import org.apache.a.a.n;
import org.apache.a.a.o;
import org.apache.a.c_2;
import org.apache.a.m;

public class AuthService$Client implements AuthService$Iface, m {
    protected o iprot_;
    protected o oprot_;
    /**
     * Incremented before each request; a reply is accepted only when it carries the current value.
     */
    protected int seqid_;

    public o getInputProtocol() {
        return this.iprot_;
    }

    public o getOutputProtocol() {
        return this.oprot_;
    }

    public AuthService$Client(o iprot, o oprot) {
        this.iprot_ = iprot;
        this.oprot_ = oprot;
    }

    @Override
    public AuthResult authorize(Device from, Description to) {
        try {
            // Sent with type 1; the processor in this package replies with type 2, or with type 3
            // when it writes an error object.
            this.oprot_.writeMessageBegin(new n("authorize", (byte) 1, ++this.seqid_));
            new AuthService$authorize_args(from, to).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            n msg = this.iprot_.readMessageBegin();
            // A type 3 reply carries an error object, which is read, the message closed, and then
            // the object thrown.
            if (msg.b == 3) {
                c_2 x = c_2.a(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.c != this.seqid_) {
                throw new c_2(4, "authorize failed: out of sequence response");
            } else {
                AuthService$authorize_result result = new AuthService$authorize_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // A reply without the success field ends in the unknown-result error, for example
                // when the server-side implementation returned null.
                if (result.success != null) {
                    return result.success;
                }
                throw new c_2(5, "authorize failed: unknown result");
            }
        } catch (Throwable th) {
            // The exceptions thrown inside the try block also pass through here and reach the
            // caller unchanged.
            throw rethrow(th);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable cause) throws T {
        throw (T) cause;
    }
}
