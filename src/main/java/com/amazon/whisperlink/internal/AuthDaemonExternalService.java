/*
 * Exposes device authorization as the system service "amzn.auth.ex", which is open at access level
 * ALL and uses external encryption. The static SERVICE_DESCRIPTION is built once and returned for
 * every registration. createProcessor wraps this object in the generated processor, whose calls
 * land in authDevice, which hands the work to the shared AuthenticationData together with the
 * transport of the current request.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.AuthDaemonExternal$Iface;
import com.amazon.whisperlink.service.AuthDaemonExternal$Processor;
import com.amazon.whisperlink.service.AuthParameters;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.service.ReturnAuthParameters;
import com.amazon.whisperlink.service.Security;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheTransport;

import org.apache.a.c.e;
import org.apache.a.i;
import org.apache.a.j;

public class AuthDaemonExternalService extends DefaultSystemService implements AuthDaemonExternal$Iface {
    public static final long WAIT_TIME = 0;
    public static final Description SERVICE_DESCRIPTION;
    AuthenticationData authData;

    static {
        SERVICE_DESCRIPTION = new Description();
        SERVICE_DESCRIPTION.sid = "amzn.auth.ex";
        SERVICE_DESCRIPTION.accessLevel = AccessLevel.ALL.getValue();
        SERVICE_DESCRIPTION.security = Security.EXTERNAL_ENCRYPTION.getValue();
        // The REQUIRE_DEVICE_CONN_INFO flag is set on the description for this service; no other
        // flag is set.
        SERVICE_DESCRIPTION.flags = Flags.REQUIRE_DEVICE_CONN_INFO.getValue();
        SERVICE_DESCRIPTION.setVersion((short) 5);
        SERVICE_DESCRIPTION.setMinSupportedVersion((short) 5);
    }

    public AuthDaemonExternalService(AuthenticationData authData) {
        this.authData = authData;
    }

    public j createProcessor() {
        return new AuthDaemonExternal$Processor(this);
    }

    public Object getProcessorImpl() {
        return this;
    }

    public Description getSystemServiceDescription() {
        return SERVICE_DESCRIPTION;
    }

    /**
     * Rejects calls that arrive over the in-process object-cache transport. Any other transport is
     * cast and passed to authorize along with 0. A null current transport fails the instanceof
     * test, so null is passed on to authorize.
     */
    public ReturnAuthParameters authDevice(AuthParameters params, Device requester) throws i {
        e iprot = WPServer.getCurrentTransport();
        if (!(iprot instanceof TWpObjectCacheTransport)) {
            return this.authData.authorize(params, requester, 0, (TWhisperLinkTransport) iprot);
        }
        throw new i("Should not be calling authorizeDevice internally!");
    }
}
