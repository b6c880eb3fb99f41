/*
 * Exposes token operations as the local-only system service "amzn.auth.in", with every method
 * delegating to the shared AuthenticationData. createProcessor wraps this object in the generated
 * processor. getToken and getTokenForInternalRoute also pass the application ID of the current
 * caller, which is derived from the transport that WPServer reports for the request in progress.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.AuthDaemonInternal$Iface;
import com.amazon.whisperlink.service.AuthDaemonInternal$Processor;
import com.amazon.whisperlink.service.AuthResult;
import com.amazon.whisperlink.service.AuthToken;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.transport.EncryptionException;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheTransport;

import java.util.Map;

import org.apache.a.c.e;
import org.apache.a.i;
import org.apache.a.j;

public class AuthDaemonInternalService extends DefaultSystemService implements AuthDaemonInternal$Iface {
    public static final Description SERVICE_DESCRIPTION;
    AuthenticationData authData;

    static {
        SERVICE_DESCRIPTION = new Description();
        SERVICE_DESCRIPTION.sid = "amzn.auth.in";
        // With LOCAL access level only, unlike the external daemon, and with no security level,
        // flags or version set.
        SERVICE_DESCRIPTION.accessLevel = AccessLevel.LOCAL.getValue();
    }

    public AuthDaemonInternalService(AuthenticationData authData) {
        this.authData = authData;
    }

    public j createProcessor() {
        return new AuthDaemonInternal$Processor(this);
    }

    public Object getProcessorImpl() {
        return this;
    }

    public Description getSystemServiceDescription() {
        return SERVICE_DESCRIPTION;
    }

    /**
     * Passes the service, caller and retry flag straight through, adding the application ID that
     * getApplicationId resolves from the current transport.
     */
    public AuthToken getToken(Description service, Device caller, boolean retry) throws i {
        return this.authData.getTokenForDevice(service, caller, retry, getApplicationId());
    }

    /**
     * Resolves the calling app from the transport. A WhisperLink transport yields the peer's app
     * ID. No transport, or the in-process object-cache transport, yields this platform's own app
     * ID. Any other transport type yields null.
     */
    private String getApplicationId() {
        e transport = WPServer.getCurrentTransport();
        if (transport instanceof TWhisperLinkTransport) {
            return ((TWhisperLinkTransport) transport).getPeerAppId();
        }
        if (transport == null || (transport instanceof TWpObjectCacheTransport)) {
            return PlatformCoreManager.getPlatform().getAppId();
        }
        return null;
    }

    public AuthToken getTokenForInternalRoute(Description service) throws i {
        return this.authData.getTokenForInternalRoute(service, getApplicationId());
    }

    /**
     * Pure delegation; the peer app and service are given by the caller here rather than derived
     * from the transport.
     */
    public AuthResult checkToken(AuthToken token, String peerApp, String service, int securityLevel) throws WPTException, EncryptionException {
        return this.authData.checkToken(token, peerApp, service, securityLevel);
    }

    public boolean revokeToken(String tokenId) {
        return this.authData.revokeToken(tokenId);
    }

    /**
     * Returns whatever map AuthenticationData.getCurrentLevels produces; this class adds no
     * filtering.
     */
    public Map getCurrentAuths() {
        return this.authData.getCurrentLevels();
    }
}
