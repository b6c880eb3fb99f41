/*
 * Serves authorize requests. It reads one message from the input, calls the wrapped implementation
 * with the decoded arguments, and writes the reply to the output with the request's sequence
 * number. Unknown method names and argument decoding failures get a type 3 error reply instead.
 */
package com.amazon.whisperlink.service;

import org.apache.a.a.n;
import org.apache.a.a.o;
import org.apache.a.a.p;
import org.apache.a.a.r;
import org.apache.a.c_2;
import org.apache.a.i;
import org.apache.a.j;

public class AuthService$Processor implements j {
    private AuthService$Iface iface_;

    public AuthService$Processor(AuthService$Iface iface) {
        this.iface_ = iface;
    }

    @Override
    public boolean process(o iprot, o oprot) throws i {
        return process(iprot, oprot, null);
    }

    /**
     * A non-null msg means the caller already read the message header, so it is used as is and not
     * read again.
     */
    public boolean process(o iprot, o oprot, n msg) throws i {
        boolean result = true;
        if (msg == null) {
            msg = iprot.readMessageBegin();
        }
        int seqid = msg.c;
        // Tracks whether the request was fully consumed, which decides how a p failure is handled
        // below.
        boolean requestRead = false;
        try {
            if (msg.a.equals("authorize")) {
                AuthService$authorize_args args = new AuthService$authorize_args();
                args.read(iprot);
                iprot.readMessageEnd();
                requestRead = true;
                AuthService$authorize_result result2 = new AuthService$authorize_result();
                result2.success = this.iface_.authorize(args.from, args.to);
                oprot.writeMessageBegin(new n("authorize", (byte) 2, seqid));
                result2.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else {
                // Skips the unread arguments with tag 12, the same tag the argument fields are
                // declared with, so the input is positioned after this message.
                r.a(iprot, (byte) 12);
                iprot.readMessageEnd();
                requestRead = true;
                c_2 x = new c_2(1, "Invalid method name: '" + msg.a + "'");
                oprot.writeMessageBegin(new n(msg.a, (byte) 3, msg.c));
                x.b(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            }
        } catch (p e) {
            // A p raised after the request was read, while calling the implementation or writing
            // the reply, goes to the caller.
            if (requestRead) {
                throw e;
            }
            iprot.readMessageEnd();
            c_2 x2 = new c_2(7, e.getMessage());
            oprot.writeMessageBegin(new n(msg.a, (byte) 3, seqid));
            x2.b(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            // false reports that the request could not be decoded; every other path that completes
            // returns true.
            result = false;
        }
        return result;
    }
}
