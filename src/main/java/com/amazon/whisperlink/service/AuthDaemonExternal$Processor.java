/*
 * Serves authDevice requests: it reads the arguments, calls the wrapped AuthDaemonExternal$Iface,
 * and writes the result with the request's sequence number. Any other method name is skipped and
 * answered with an error reply of code 1. If reading the request fails with p, an error reply of
 * code 7 is sent and process returns false.
 */
package com.amazon.whisperlink.service;

import org.apache.a.a.n;
import org.apache.a.a.o;
import org.apache.a.a.p;
import org.apache.a.a.r;
import org.apache.a.c_2;
import org.apache.a.i;
import org.apache.a.j;

public class AuthDaemonExternal$Processor implements j {
    private AuthDaemonExternal$Iface iface_;

    public AuthDaemonExternal$Processor(AuthDaemonExternal$Iface iface) {
        this.iface_ = iface;
    }

    public boolean process(o iprot, o oprot) throws i {
        return process(iprot, oprot, null);
    }

    public boolean process(o iprot, o oprot, n schemeMsg) throws i {
        boolean processed = true;
        // A header the caller has already read can be passed in; otherwise it is read here.
        n msg = schemeMsg != null ? schemeMsg : iprot.readMessageBegin();
        int seqid = msg.c;
        // Once true, a p failure comes from the handler or the reply writing, and it is rethrown
        // rather than answered.
        boolean requestRead = false;
        try {
            if (msg.a.equals("authDevice")) {
                AuthDaemonExternal$authDevice_args args = new AuthDaemonExternal$authDevice_args();
                args.read(iprot);
                iprot.readMessageEnd();
                requestRead = true;
                AuthDaemonExternal$authDevice_result result = new AuthDaemonExternal$authDevice_result();
                result.success = this.iface_.authDevice(args.params, args.otherDevice);
                oprot.writeMessageBegin(new n("authDevice", (byte) 2, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else {
                // Skips the unknown arguments as a type-12 value, the type used for the args'
                // struct fields, so the stream stays aligned before the error reply.
                r.a(iprot, (byte) 12);
                iprot.readMessageEnd();
                requestRead = true;
                c_2 x = new c_2(1, "Invalid method name: '" + msg.a + "'");
                oprot.writeMessageBegin(new n(msg.a, (byte) 3, msg.c));
                x.b(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            }
        } catch (p ex) {
            if (requestRead) {
                throw ex;
            }
            iprot.readMessageEnd();
            c_2 x2 = new c_2(7, ex.getMessage());
            oprot.writeMessageBegin(new n(msg.a, (byte) 3, seqid));
            x2.b(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            processed = false;
        }
        return processed;
    }
}
