/*
 * Negotiates and checks shared secrets that let devices authenticate to each other's services at
 * numeric access levels (0, 100, 1000, 1337). On the client side, getToken reuses or negotiates a
 * DeviceAuthenticationRecord and turns its secret into an HMAC token. On the server side,
 * authorize answers a peer's negotiation request and stores the record, while checkToken verifies
 * incoming tokens against it. All paths share the in-memory records map, which is mirrored to the
 * platform's storage provider on worker threads. They also share the NonceManager, which issues
 * and checks the nonce mixed into every HMAC.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.core.platform.AuthenticationFeatures;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.internal.feature.GuestAccountInfoProvider;
import com.amazon.whisperlink.platform.AccountInfoProvider;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.authentication.DeviceAuthenticationRecord;
import com.amazon.whisperlink.platform.feature.AmazonAccessLevel;
import com.amazon.whisperlink.service.AuthDaemonExternal$Client$Factory;
import com.amazon.whisperlink.service.AuthDaemonExternal$Iface;
import com.amazon.whisperlink.service.AuthParameters;
import com.amazon.whisperlink.service.AuthResult;
import com.amazon.whisperlink.service.AuthResultCode;
import com.amazon.whisperlink.service.AuthToken;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.ReturnAuthParameters;
import com.amazon.whisperlink.transport.AuthorizationException;
import com.amazon.whisperlink.transport.EncryptionException;
import com.amazon.whisperlink.transport.NonceException;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.util.AuthenticationUtil;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.EncryptionUtil;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.a.i;

public class AuthenticationData {
    /**
     * Fixed HMAC key for the guest (100) level, used in both directions. A guest fingerprint
     * therefore proves only that both sides computed over the same transport keys and nonce.
     */
    private static final String GUEST_ACCESS_SECRET = "GuestSecret";
    private static final String TAG = "AuthenticationData";
    /**
     * Static, so it is shared by every instance. It holds the UUIDs of devices with a token
     * negotiation in progress and also serves as the monitor that getToken waits and notifies on.
     */
    protected static final Set authenticatingDevices = new HashSet(4);
    /**
     * Device UUID to DeviceAuthenticationRecord. It is filled from storage at construction, and
     * every later put or remove is also sent to storage asynchronously.
     */
    protected Map records = new ConcurrentHashMap();
    private final NonceManager nonceManager;
    /**
     * Generated fresh for each instance. It is used only as the secret of records created for
     * internal-route tokens.
     */
    private final String internalRouteAuthSecret;

    public AuthenticationData(NonceManager nonceManager) {
        this.nonceManager = nonceManager;
        // Records are loaded before the secret is generated. The loaded records come only from
        // storage, so the new internal-route secret replaces any earlier one only when
        // getDeviceRecordForInternalRoute runs.
        loadRecordsFromDB();
        this.internalRouteAuthSecret = generateRandomSecret();
    }

    /**
     * Returns 16 random bytes as Base64, a 24-character string with padding. It is used both for
     * internal-route secrets and for each per-device secret that authorize hands out.
     */
    private String generateRandomSecret() {
        byte[] secret = new byte[16];
        EncryptionUtil.randomGenerator.nextBytes(secret);
        return EncryptionUtil.base64Encode(secret);
    }

    /**
     * Client half of negotiation: it connects to the peer's auth daemon and sends one fingerprint
     * per level it can prove, keyed by the level as a decimal string. It then checks every level
     * the peer answers with, verifies the fingerprint on the returned secret, and stores the
     * resulting record. Any failure throws, so a returned record is always stored and at least at
     * requestedAccess.
     */
    private DeviceAuthenticationRecord getDeviceRecord(Device dev, String constructTestSecret, int requestedAccess, boolean manualApproval) throws i {
        String localPublicKey;
        String remotePublicKey;
        ReturnAuthParameters returnParams = null;
        // Old nonces for the device are cleared first, so that only the nonce created here (client
        // side, false) can match the peer's answer.
        this.nonceManager.removeNonces(dev.uuid);
        long cnonce = this.nonceManager.createNonce(dev.uuid, false);
        AccountInfoProvider accountInfoProvider = ((AuthenticationFeatures) PlatformCoreManager.getPlatformManager().getFeature(AuthenticationFeatures.class)).getAccountInfoProvider();
        Connection conn = null;
        try {
            conn = new Connection(dev, AuthDaemonExternalService.SERVICE_DESCRIPTION, new AuthDaemonExternal$Client$Factory());
            AuthDaemonExternal$Iface client = (AuthDaemonExternal$Iface) conn.connect();
            Map params = new HashMap(3);
            TWhisperLinkTransport trans = conn.getWhisperLinkTransport();
            remotePublicKey = trans.getRemotePublicKey();
            localPublicKey = trans.getLocalPublicKey();
            // Every fingerprint is bound to both transport public keys. Empty or identical keys
            // would not tie the exchange to a distinct pair of endpoints, so negotiation stops
            // before anything is sent.
            if (StringUtil.isEmpty(localPublicKey) || StringUtil.isEmpty(remotePublicKey) || localPublicKey.equals(remotePublicKey)) {
                throw new AuthorizationException("Unable to create unique SSL transport");
            }
            // The guest entry is always added. The household and account entries follow only when
            // the provider returns non-null data.
            params.put(Integer.valueOf(100).toString(), EncryptionUtil.hmacEncrypt(new String[]{localPublicKey, remotePublicKey}, cnonce, GUEST_ACCESS_SECRET.getBytes("UTF-8")));
            String household = accountInfoProvider.generateEncryptedHouseholdInfo(localPublicKey, remotePublicKey, cnonce);
            if (household != null) {
                params.put(Integer.valueOf(1000).toString(), household);
            }
            String account = accountInfoProvider.generateEncryptedAccountInfo(localPublicKey, remotePublicKey, cnonce);
            if (account != null) {
                params.put(Integer.valueOf(1337).toString(), account);
            }
            if (params.size() != 0) {
                AuthParameters authParams = new AuthParameters(params, cnonce);
                authParams.setUseManualApproval(manualApproval);
                returnParams = client.authDevice(authParams, WhisperLinkUtil.getLocalDevice(false));
            }
        } catch (Exception e3) {
            // Every failure inside the block, including the AuthorizationException above, is
            // rethrown wrapped. The finally block still closes the connection.
            throw new i(e3);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
        // A null answer or null secret means the peer granted nothing: either no request was sent,
        // or the peer returned empty parameters after refusing or waiting for manual approval.
        if (returnParams == null || returnParams.secret == null) {
            Log.debug(TAG, "This device did not create shared secret with device: " + WhisperLinkUtil.printDeviceUuid(dev));
            throw new AuthorizationException("Not authorized for any private access");
        }
        // From here on, the nonce the peer returned replaces the local one. It must pass the
        // client-side nonce check before any returned fingerprint is trusted, and all HMACs below
        // use it.
        cnonce = returnParams.cnonce;
        this.nonceManager.checkNonce(dev.uuid, false, cnonce);
        // The result is the highest level whose returned fingerprint verifies. A single level that
        // fails to verify aborts the whole negotiation, and unknown level keys are only logged. A
        // key that is not a number makes Integer.valueOf throw NumberFormatException, which the
        // UnsupportedEncodingException handler does not catch.
        Set<Map.Entry> levelSet = (Set) returnParams.levels.entrySet();
        int resultantAccessLevel = 0;
        for (Map.Entry ent : levelSet) {
            String computedFingerprint = (String) ent.getKey();
            String gotFingerprint = (String) ent.getValue();
            try {
                switch (Integer.valueOf(computedFingerprint).intValue()) {
                    case 100:
                        // Key order matches the server. Device A computes [A's local, A's remote],
                        // and server B computes [B's remote, B's local], which is the same pair in
                        // the same order. Only the nonce differs: B uses its own nonce, which A
                        // has just adopted.
                        if (EncryptionUtil.hmacEncrypt(new String[]{localPublicKey, remotePublicKey}, cnonce, GUEST_ACCESS_SECRET.getBytes("UTF-8")).equals(gotFingerprint)) {
                            if (resultantAccessLevel < 100) {
                                resultantAccessLevel = 100;
                            }
                            break;
                        }
                        Log.error(TAG, "Secrets for Guest level do not match! Possible hack attempt.");
                        throw new AuthorizationException("Illegal returned secret");
                    case 1000:
                        if (accountInfoProvider.sameHousehold(gotFingerprint, localPublicKey, remotePublicKey, cnonce)) {
                            if (resultantAccessLevel < 1000) {
                                resultantAccessLevel = 1000;
                            }
                            break;
                        }
                        Log.error(TAG, "Secrets for Household level do not match! Possible hack attempt.");
                        throw new AuthorizationException("Illegal returned secret");
                    case 1337:
                        if (accountInfoProvider.sameAccount(gotFingerprint, localPublicKey, remotePublicKey, cnonce)) {
                            if (resultantAccessLevel < 1337) {
                                resultantAccessLevel = 1337;
                            }
                            break;
                        }
                        Log.error(TAG, "Secrets for Account level do not match! Possible hack attempt.");
                        throw new AuthorizationException("Illegal returned secret");
                    default:
                        Log.warning(TAG, "Unknown account level ignored: " + computedFingerprint);
                        break;
                }
            } catch (UnsupportedEncodingException e) {
                throw new EncryptionException(e);
            }
        }
        try {
            // The server signs the secret over [client uuid, server uuid]. Seen from this client,
            // that is [local uuid, dev.uuid], so a match shows the peer knows the secret it sent.
            if (!EncryptionUtil.hmacEncrypt(new String[]{WhisperLinkUtil.getLocalDeviceUUID(), dev.uuid}, cnonce, returnParams.secret.getBytes("UTF-8")).equals(returnParams.fingerprint)) {
                Log.error(TAG, "Invalid fingerprint on secret exchange with device: " + WhisperLinkUtil.printDeviceUuid(dev));
                throw new AuthorizationException("Invalid secret exchange");
            }
            Log.debug(TAG, "Assigning shared secrets with device: " + dev.uuid);
            String secret2 = returnParams.secret;
            // The record is stored even when its level is below requestedAccess. The next getToken
            // will find it too low and negotiate again instead of reusing it.
            DeviceAuthenticationRecord record = new DeviceAuthenticationRecord(secret2, resultantAccessLevel, false);
            putRecord(dev.uuid, record);
            if (resultantAccessLevel < requestedAccess) {
                Log.debug(TAG, "This device does not have high enough auth level with device " + dev.uuid);
                Log.info(TAG, "Attempted level " + requestedAccess + " vs. highest level " + resultantAccessLevel);
                throw new AuthorizationException("Not authorized at requested level");
            }
            return record;
        } catch (UnsupportedEncodingException e2) {
            throw new EncryptionException(e2);
        }
    }

    /**
     * Loopback tokens need no negotiation. The record always gets level 1337 and createdLocally
     * true, stored under the local UUID with this instance's random secret.
     */
    private DeviceAuthenticationRecord getDeviceRecordForInternalRoute() {
        Device dev = WhisperLinkUtil.getLocalDevice(false);
        Log.debug(TAG, "getDeviceRecordForInternalRoute: " + dev.uuid);
        DeviceAuthenticationRecord record = new DeviceAuthenticationRecord(this.internalRouteAuthSecret, 1337, true);
        putRecord(dev.uuid, record);
        return record;
    }

    /**
     * Builds the token a client sends with a request to a service described by desc. It rejects
     * description types this code cannot serve, serialises negotiation per device, reuses or
     * refreshes the stored record, and signs a fresh nonce with its secret.
     */
    private AuthToken getToken(Description desc, Device dev, boolean manualApproval, String callerPackageName, boolean isInternalRoute) throws i {
        if (WhisperLinkUtil.serviceRequiresVerification(desc)) {
            Log.info(TAG, "Verified connections are not supported in this version, failing authentication.");
            throw new AuthorizationException("Cannot create VALIDATED token in this version.");
        } else if (WhisperLinkUtil.serviceRequiresEncryption(desc)) {
            Log.info(TAG, "Service level encryption is not supported in this version, failing authentication.");
            throw new AuthorizationException("Cannot create SERVICE_ENCRYPTION token in this version.");
        } else {
            // The service accepts its lowest listed level, so a record at or above that value is
            // enough to reuse.
            int requestedAccess = WhisperLinkUtil.getLowestAuthenticationLevel(desc).intValue();
            String infoString = WhisperLinkUtil.buildVerificationData(desc);
            // Wait until no other thread is authenticating this device
            synchronized (authenticatingDevices) {
                boolean locked = true;
                long lockWaitStart = System.currentTimeMillis();
                // Only one thread per device UUID gets past this loop. The others wait on the
                // shared monitor until the finally block below removes the UUID and calls
                // notifyAll.
                while (locked) {
                    if (authenticatingDevices.contains(dev.uuid)) {
                        try {
                            authenticatingDevices.wait();
                        } catch (InterruptedException e) {
                        }
                        // Elapsed time is checked only after a wakeup. A waiter that has spent
                        // more than 40000 ms in total throws instead of entering negotiation.
                        if (System.currentTimeMillis() - lockWaitStart > 40000L) {
                            throw new AuthorizationException("Timed out waiting for authorize");
                        }
                    } else {
                        authenticatingDevices.add(dev.uuid);
                        locked = false;
                    }
                }
            }
            try {
                DeviceAuthenticationRecord rec = (DeviceAuthenticationRecord) this.records.get(dev.uuid);
                String secret = null;
                int highestAccessLevel = 0;
                if (rec != null) {
                    secret = rec.secret;
                    highestAccessLevel = rec.highestLevel;
                }
                // Example: a stored record at level 100 for a service that needs 1000 fails the
                // last test, so negotiation runs again. Its result either reaches 1000 or throws.
                if (rec == null || secret == null || highestAccessLevel < requestedAccess) {
                    if (isInternalRoute) {
                        rec = getDeviceRecordForInternalRoute();
                    } else {
                        rec = getDeviceRecord(dev, secret, requestedAccess, manualApproval);
                    }
                    secret = rec.secret;
                    Log.debug(TAG, "Assigning shared secrets with device: " + dev.uuid);
                }
                // The nonce side follows the record: true for records made by authorize or the
                // internal route, false for records this device negotiated as a client.
                long cnonce = this.nonceManager.createNonce(dev.uuid, rec.createdLocally);
                if (StringUtil.isEmpty(infoString)) {
                    try {
                        // A plain token is an HMAC over [local uuid, peer uuid]. checkToken on the
                        // peer recomputes it as [caller uuid, its own uuid].
                        AuthToken token = new AuthToken(EncryptionUtil.hmacEncrypt(new String[]{WhisperLinkUtil.getLocalDeviceUUID(), dev.uuid}, cnonce, secret.getBytes("UTF-8")), cnonce);
                        return token;
                    } catch (UnsupportedEncodingException e2) {
                        throw new EncryptionException(e2);
                    }
                } else if (!PlatformManager.getPlatformManager().isFeatureSupported(AmazonAccessLevel.class)) {
                    throw new AuthorizationException("Amazon Access Level not Supported");
                } else if (((AmazonAccessLevel) PlatformManager.getPlatformManager().getFeature(AmazonAccessLevel.class)).isAmazonApplication(callerPackageName)) {
                    // A verified token also binds the verification data and its length. This
                    // requires the feature to be supported and the calling package to pass its
                    // isAmazonApplication check. checkToken recomputes the same four-element HMAC.
                    AuthToken token = new AuthToken(EncryptionUtil.hmacEncrypt(new String[]{WhisperLinkUtil.getLocalDeviceUUID(), dev.uuid, infoString, Integer.toString(infoString.length())}, cnonce, secret.getBytes("UTF-8")), cnonce);
                    token.setVerifiedData(infoString);
                    return token;
                } else {
                    throw new AuthorizationException("Not an Amazon Signed App: " + callerPackageName);
                }
            } catch (UnsupportedEncodingException e3) {
                throw new EncryptionException(e3);
            } finally {
                // Runs on every exit, including throws from negotiation, so waiting threads are
                // never left blocked by this UUID. A missing entry is only logged.
                synchronized (authenticatingDevices) {
                    if (!authenticatingDevices.remove(dev.uuid)) {
                        Log.error(TAG, "Synchronization error in authenticate device!");
                    }
                    authenticatingDevices.notifyAll();
                }
            }
        }
    }

    /**
     * Accepts exactly the four levels that negotiation can produce: 0, 100, 1000 and 1337.
     */
    private boolean isValidAuthLevel(int auth) {
        switch (auth) {
            case 0:
            case 100:
            case 1000:
            case 1337:
                return true;
            default:
                return false;
        }
    }

    /**
     * Without a platform manager, nothing is loaded and the map starts empty. Entries already
     * present are overwritten by stored ones with the same UUID.
     */
    private void loadRecordsFromDB() {
        PlatformCoreManager pcm = PlatformCoreManager.getPlatformManager();
        if (pcm != null) {
            Map<String, DeviceAuthenticationRecord> dbRecords = ((AuthenticationFeatures) pcm.getFeature(AuthenticationFeatures.class)).getAuthDataStorageProvider().getAllEntries();
            Log.debug(TAG, "Loading " + dbRecords.size() + " device authentication records from disk");
            this.records.putAll(dbRecords);
            return;
        }
        Log.warning(TAG, "No platform, cannot read a database.");
    }

    /**
     * Splits "k:v,k:v" into a sorted map, taking the key up to the first ':' (char 58). Pieces
     * with no colon or a leading colon are dropped, and a repeated key keeps its last value.
     * Example: "sid:abc,aa:1,x" gives {aa=1, sid=abc}.
     */
    private Map parseVerifiedData(String verifiedData) {
        Map retMap = new TreeMap();
        String[] tagAry = verifiedData.split(",");
        for (String kvPair : tagAry) {
            int colon = kvPair.indexOf(58);
            if (colon > 0) {
                retMap.put(kvPair.substring(0, colon), kvPair.substring(colon + 1));
            }
        }
        return retMap;
    }

    /**
     * Updates the in-memory map at once and writes to storage on a worker thread. A failed write
     * is only logged, so the map and storage can differ until the next successful write.
     */
    private boolean putRecord(final String devUuid, final DeviceAuthenticationRecord deviceAuthenticationRecord) {
        boolean z = false;
        if ((DeviceAuthenticationRecord) this.records.put(devUuid, deviceAuthenticationRecord) != deviceAuthenticationRecord) {
            z = true;
        }
        final boolean isReplace = z;
        if (isReplace) {
            ThreadUtils.runInWorker(new Runnable() {
                public void run() {
                    if (!((AuthenticationFeatures) PlatformCoreManager.getPlatformManager().getFeature(AuthenticationFeatures.class)).getAuthDataStorageProvider().replaceRecord(devUuid, deviceAuthenticationRecord)) {
                        Log.debug(AuthenticationData.TAG, "Error trying to replace DeviceAuthenticationRecord in db for " + devUuid);
                    }
                }
            });
        } else {
            ThreadUtils.runInWorker(new Runnable() {
                public void run() {
                    if (!((AuthenticationFeatures) PlatformCoreManager.getPlatformManager().getFeature(AuthenticationFeatures.class)).getAuthDataStorageProvider().addRecord(devUuid, deviceAuthenticationRecord)) {
                        Log.debug(AuthenticationData.TAG, "Error trying to write DeviceAuthenticationRecord to db for " + devUuid);
                    }
                }
            });
        }
        return isReplace;
    }

    /**
     * Nonces for the UUID are cleared even when no record existed. A stale nonce therefore cannot
     * outlive a revoked or missing record.
     */
    private boolean removeRecord(String uuid) {
        boolean didRemove = false;
        if (this.records.remove(uuid) != null) {
            didRemove = true;
        }
        if (didRemove) {
            removeRecordFromDB(uuid);
        }
        this.nonceManager.removeNonces(uuid);
        return didRemove;
    }

    private void removeRecordFromDB(final String uuid) {
        ThreadUtils.runInWorker(new Runnable() {
            public void run() {
                if (!((AuthenticationFeatures) PlatformCoreManager.getPlatformManager().getFeature(AuthenticationFeatures.class)).getAuthDataStorageProvider().removeRecord(uuid)) {
                    Log.debug(AuthenticationData.TAG, "Error trying to remove DeviceAuthenticationRecord in db for " + uuid);
                }
            }
        });
    }

    /**
     * Server half of negotiation. It answers each level the peer proves with this side's own
     * fingerprint for that level, then issues a new random secret and signs it. Unlike the client,
     * it skips levels that fail to verify rather than aborting.
     */
    public ReturnAuthParameters authorize(AuthParameters params, Device dev, long waitForAuthorizationTimeout, TWhisperLinkTransport trans) throws AuthorizationException, EncryptionException {
        Integer authLevel = Integer.valueOf(0);
        Log.debug(TAG, "Authorization request from  :" + WhisperLinkUtil.printDeviceUuid(dev) + ": channel :" + trans.getChannel());
        // A peer that negotiates again starts from nothing, so its old record and nonces are
        // dropped before the new level is worked out.
        if (((DeviceAuthenticationRecord) this.records.get(dev.uuid)) != null) {
            Log.error(TAG, "Already Authenticated with that device! (removing old record)");
            removeRecord(dev.uuid);
        }
        AccountInfoProvider provider = null;
        // The account provider is fetched only when there are levels to check. With an empty map
        // the loop body never runs, so the null provider is never used.
        if (params.levels.size() != 0) {
            provider = ((AuthenticationFeatures) PlatformCoreManager.getPlatformManager().getFeature(AuthenticationFeatures.class)).getAccountInfoProvider();
        }
        // This side's nonce is created before the peer's nonce is checked. It becomes the cnonce
        // of the reply and signs every returned fingerprint.
        long cnonce = this.nonceManager.createNonce(dev.uuid, true);
        String localPublicKey = trans.getLocalPublicKey();
        String remotePublicKey = trans.getRemotePublicKey();
        if (StringUtil.isEmpty(localPublicKey) || StringUtil.isEmpty(remotePublicKey) || localPublicKey.equals(remotePublicKey)) {
            throw new AuthorizationException("Unable to create unique SSL transport");
        }
        Map responseMap = new HashMap(params.levels.size());
        long snonce = params.nonce;
        // The nonce the client sent is checked on the server side (true) before any of its
        // fingerprints is evaluated.
        this.nonceManager.checkNonce(dev.uuid, true, snonce);
        AccountInfoProvider provider2 = provider;
        Set<Map.Entry> levelSet = params.levels.entrySet();
        boolean responded = false;
        GuestAccountInfoProvider guestInfoProvider = PlatformManager.getPlatformManager().isFeatureSupported(GuestAccountInfoProvider.class) ? (GuestAccountInfoProvider) PlatformManager.getPlatformManager().getFeature(GuestAccountInfoProvider.class) : null;
        for (Map.Entry ent : levelSet) {
            String computedFingerprint = (String) ent.getKey();
            String gotFingerprint = (String) ent.getValue();
            switch (Integer.valueOf(computedFingerprint).intValue()) {
                case 100:
                    try {
                        // The guest level needs a guest provider, and either a private channel or
                        // granted guest privileges, plus a matching guest fingerprint. If any of
                        // these is missing, the level is left out of the reply without raising an
                        // error.
                        if (guestInfoProvider != null && ((guestInfoProvider.connectedPrivately(trans.getChannel(), dev) || guestInfoProvider.hasGuestPrivileges(dev)) && EncryptionUtil.hmacEncrypt(new String[]{remotePublicKey, localPublicKey}, snonce, GUEST_ACCESS_SECRET.getBytes("UTF-8")).equals(gotFingerprint))) {
                            // The reply is computed over the same key order but with this side's
                            // cnonce. That is the value the client recomputes after adopting the
                            // returned nonce.
                            responseMap.put(ent.getKey(), EncryptionUtil.hmacEncrypt(new String[]{remotePublicKey, localPublicKey}, cnonce, GUEST_ACCESS_SECRET.getBytes("UTF-8")));
                            responded = true;
                            if (authLevel.compareTo(Integer.valueOf(100)) < 0) {
                                authLevel = Integer.valueOf(100);
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        throw new EncryptionException(e);
                    }
                    break;
                case 1000:
                    try {
                        // Household data from the peer is checked against this side's household.
                        // On a match, this side's own encrypted household data goes back under the
                        // same key.
                        if (provider2.sameHousehold(gotFingerprint, remotePublicKey, localPublicKey, snonce)) {
                            responseMap.put(ent.getKey(), provider2.generateEncryptedHouseholdInfo(remotePublicKey, localPublicKey, cnonce));
                            responded = true;
                            if (authLevel.compareTo(Integer.valueOf(1000)) < 0) {
                                authLevel = Integer.valueOf(1000);
                            }
                        }
                    } catch (i e2) {
                        throw new AuthorizationException(e2);
                    }
                    break;
                case 1337:
                    try {
                        if (provider2.sameAccount(gotFingerprint, remotePublicKey, localPublicKey, snonce)) {
                            String accountInfo = provider2.generateEncryptedAccountInfo(remotePublicKey, localPublicKey, cnonce);
                            // An account that matched but then yields no data is treated as a
                            // failure of the whole request, not as a skipped level.
                            if (accountInfo == null) {
                                throw new i("Amazon Account became null after validating keys similar");
                            }
                            responseMap.put(ent.getKey(), accountInfo);
                            responded = true;
                            if (authLevel.compareTo(Integer.valueOf(1337)) < 0) {
                                authLevel = Integer.valueOf(1337);
                            }
                        }
                    } catch (i e2) {
                        throw new AuthorizationException(e2);
                    }
                    break;
                default:
                    Log.warning(TAG, "Unknown account level ignored: " + computedFingerprint);
                    break;
            }
        }
        ReturnAuthParameters returnAuthParameters;
        if (responded) {
            String generatedSecret = generateRandomSecret();
            // The record is stored before the reply is built, so checkToken can accept tokens as
            // soon as the client has the secret. The fingerprint order [client uuid, local uuid]
            // matches what the client verifies.
            putRecord(dev.uuid, new DeviceAuthenticationRecord(generatedSecret, authLevel.intValue(), true));
            try {
                returnAuthParameters = new ReturnAuthParameters(responseMap, cnonce, generatedSecret, EncryptionUtil.hmacEncrypt(new String[]{dev.uuid, WhisperLinkUtil.getLocalDeviceUUID()}, cnonce, generatedSecret.getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e3) {
                throw new EncryptionException(e3);
            }
        } else if (!params.isSetUseManualApproval() || !params.isUseManualApproval()) {
            String generatedSecret = generateRandomSecret();
            putRecord(dev.uuid, new DeviceAuthenticationRecord(generatedSecret, authLevel.intValue(), true));
            try {
                returnAuthParameters = new ReturnAuthParameters(responseMap, cnonce, generatedSecret, EncryptionUtil.hmacEncrypt(new String[]{dev.uuid, WhisperLinkUtil.getLocalDeviceUUID()}, cnonce, generatedSecret.getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e32) {
                throw new EncryptionException(e32);
            }
        } else if (guestInfoProvider != null) {
            // The request is queued for manual acceptance. The outcome depends on whether
            // listenForRequest reports approval within the timeout.
            guestInfoProvider.addNewRequest(dev);
            Log.debug(TAG, "No authorization found, waiting for manual acceptance");
            if (waitForAuthorizationTimeout > 0 && guestInfoProvider.listenForRequest(dev, waitForAuthorizationTimeout)) {
                // After approval, the request is re-run with timeout 0, so it cannot wait a second
                // time. The approval must now make a level verify, or the re-run falls through to
                // the empty reply.
                return authorize(params, dev, 0, trans);
            }
            // Empty parameters carry no secret, so the client's getDeviceRecord rejects them as
            // "Not authorized for any private access".
            returnAuthParameters = new ReturnAuthParameters();
        } else {
            returnAuthParameters = new ReturnAuthParameters();
        }
        return returnAuthParameters;
    }

    /**
     * Validates a token that callerUuid sent for service sid. The local service description is
     * checked first, then the stored record and its level, then any verified data, then the HMAC,
     * the signed-app match and finally the nonce. Each rejection returns a result code instead of
     * throwing.
     */
    public AuthResult checkToken(AuthToken authToken, String sid, String callerUuid, int requestedLevel) throws WPTException, EncryptionException {
        Device localDevice = WhisperLinkUtil.getLocalDevice(false);
        Description localDescription = WhisperLinkUtil.quickDescriptionLookup(new DescriptionFilter(sid, localDevice));
        AuthResult localDescriptionCheck = AuthenticationUtil.checkServiceDescription(localDescription, requestedLevel);
        // A non-null result from the description check is final and skips every token check.
        if (localDescriptionCheck != null) {
            return localDescriptionCheck;
        }
        boolean remoteAmazonSigned = false;
        DeviceAuthenticationRecord rec = (DeviceAuthenticationRecord) this.records.get(callerUuid);
        if (rec == null) {
            Log.debug(TAG, "Can't find auth record for uuid=" + callerUuid);
            return new AuthResult(AuthResultCode.NO_AUTHORIZATION_RECORD, 0);
        }
        Log.debug(TAG, "Found record for uuid=" + callerUuid + ", createdLocally=" + rec.createdLocally);
        String secret = rec.secret;
        int highestAuthLevel = rec.highestLevel;
        Log.debug(TAG, "checkToken: " + highestAuthLevel);
        // A record with no secret is treated the same as a missing record.
        if (secret == null) {
            return new AuthResult(AuthResultCode.NO_AUTHORIZATION_RECORD, 0);
        }
        // The record's level is compared with the lowest level the local service accepts, read
        // from its description.
        if (highestAuthLevel < WhisperLinkUtil.getLowestAuthenticationLevel(localDescription).intValue()) {
            Log.info(TAG, "Current access level " + highestAuthLevel + " less than requested level " + WhisperLinkUtil.getLowestAuthenticationLevel(localDescription));
            return new AuthResult(AuthResultCode.NOT_AUTHORIZED, highestAuthLevel);
        }
        try {
            // A token with verified data must pass each known tag's check before its HMAC is
            // tested. The HMAC then covers the raw data string and its length.
            if (authToken.isSetVerifiedData() && !StringUtil.isEmpty(authToken.getVerifiedData())) {
                String verifiedData = authToken.getVerifiedData();
                for (Map.Entry kvp : (Set<Map.Entry>) parseVerifiedData(verifiedData).entrySet()) {
                    String tag = (String) kvp.getKey();
                    if ("sid".equals(tag)) {
                        String gotSid = localDescription.sid;
                        // A sid tag has to name the service actually being called, so a token
                        // cannot be reused against a different service.
                        if (!gotSid.equals(kvp.getValue())) {
                            Log.error(TAG, "Requested SID does not match the fingerprinted SID!");
                            return new AuthResult(AuthResultCode.NOT_AUTHORIZED, 0);
                        }
                    } else if ("aa".equals(tag)) {
                        // An aa tag is accepted only when this platform can confirm that the local
                        // service's app passes the signed-app check. Accepting it sets
                        // remoteAmazonSigned for the comparison further down.
                        PlatformCoreManager pcm = PlatformCoreManager.getPlatformManager();
                        if (!pcm.isFeatureSupported(AmazonAccessLevel.class)) {
                            return new AuthResult(AuthResultCode.NOT_AUTHORIZED, 0);
                        }
                        String localPackageName = null;
                        try {
                            localPackageName = pcm.getRegistrar().getAppId(localDescription.getSid());
                        } catch (i e) {
                            Log.error(TAG, "Can't get package name, message=" + e.getMessage());
                        }
                        if (localPackageName == null || !((AmazonAccessLevel) pcm.getFeature(AmazonAccessLevel.class)).isAmazonApplication(localPackageName)) {
                            Log.error(TAG, "Unable to prove package is an Amazon signed app: " + localPackageName);
                            return new AuthResult(AuthResultCode.NOT_AUTHORIZED, 0);
                        }
                        remoteAmazonSigned = true;
                    } else if ("ss".equals(tag)) {
                        Log.error(TAG, "Service Signing unsupported in this version, failing authentication.");
                        return new AuthResult(AuthResultCode.NOT_AUTHORIZED, 0);
                    } else if (tag.startsWith("req-")) {
                        Log.error(TAG, "Unknown required tag in verified data, failing authentication.");
                        return new AuthResult(AuthResultCode.NOT_AUTHORIZED, 0);
                    } else {
                        Log.error(TAG, "Unknown tag in verified header data, ignoring the data");
                    }
                }
                if (!EncryptionUtil.hmacEncrypt(new String[]{callerUuid, WhisperLinkUtil.getLocalDeviceUUID(), verifiedData, Integer.toString(verifiedData.length())}, authToken.nonce, secret.getBytes("UTF-8")).equals(authToken.hashedSecret)) {
                    // A wrong HMAC deletes the caller's record and nonces. Its next token fails
                    // with NO_AUTHORIZATION_RECORD until it negotiates again.
                    revokeToken(callerUuid);
                    Log.error(TAG, "Hashed secrets do not match for validated data, rejecting token! (data)" + verifiedData + Integer.toString(verifiedData.length()));
                    return new AuthResult(AuthResultCode.INVALID_AUTHORIZATION_RECORD, 0);
                }
            } else if (!EncryptionUtil.hmacEncrypt(new String[]{callerUuid, WhisperLinkUtil.getLocalDeviceUUID()}, authToken.nonce, secret.getBytes("UTF-8")).equals(authToken.hashedSecret)) {
                revokeToken(callerUuid);
                Log.error(TAG, "Hashed secrets do not match, rejecting token!");
                return new AuthResult(AuthResultCode.INVALID_AUTHORIZATION_RECORD, 0);
            }
            boolean localAmazonSigned = WhisperLinkUtil.serviceRequiresAmazonSigning(localDescription);
            // Both sides must agree on signing. For example, a service that requires signing
            // rejects a token without an aa tag, and a service that does not require it rejects a
            // token that has one.
            if (localAmazonSigned != remoteAmazonSigned) {
                Log.error(TAG, "Expected both local (" + localAmazonSigned + ") and remote (" + remoteAmazonSigned + ") " + "service to be an Amazon Signed App, failing authentication.");
                return new AuthResult(AuthResultCode.NOT_AUTHORIZED, 0);
            }
            try {
                boolean isClient = rec.createdLocally;
                // For the local device the nonce side is the opposite of the record's
                if (WhisperLinkUtil.isLocalDevice(callerUuid)) {
                    if (isClient) {
                        isClient = false;
                    } else {
                        isClient = true;
                    }
                }
                // The nonce is checked last, after the HMAC has proved the token was made with the
                // shared secret. A NonceException becomes INVALID_NONCE, and the record is kept.
                this.nonceManager.checkNonce(callerUuid, isClient, authToken.nonce);
                return new AuthResult(AuthResultCode.SUCCESS, highestAuthLevel);
            } catch (NonceException n) {
                Log.error(TAG, "Invalid Nonce", n);
                return new AuthResult(AuthResultCode.INVALID_NONCE, 0);
            }
        } catch (UnsupportedEncodingException e2) {
            throw new EncryptionException(e2);
        }
    }

    /**
     * Installs a record without negotiation, with a fresh random secret and createdLocally true,
     * so tokens from that device are checked on the server-side nonce path. A null device or UUID
     * and invalid levels throw. A record for the local device is refused with a log message only.
     */
    public void createTrustedAuthRecord(int authLevel, Device dev) {
        if (dev == null || dev.uuid == null) {
            throw new IllegalArgumentException("Device/UUID cannot be null :" + WhisperLinkUtil.printDeviceUuid(dev));
        } else if (isValidAuthLevel(authLevel)) {
            Device localDevice = WhisperLinkUtil.getLocalDevice(false);
            if (localDevice == null || !localDevice.uuid.equals(dev.uuid)) {
                Log.debug(TAG, "Force assigning shared secrets with device: " + dev.uuid + ": at auth level :" + authLevel);
                putRecord(dev.uuid, new DeviceAuthenticationRecord(generateRandomSecret(), authLevel, true));
                return;
            }
            Log.error(TAG, "Cannot add a trusted record for the local device: " + WhisperLinkUtil.printDeviceUuid(dev));
        } else {
            throw new IllegalArgumentException("Invalid Auth Level :" + authLevel);
        }
    }

    /**
     * Returns a snapshot mapping each UUID to its highestLevel. Later changes to the records map
     * do not affect the returned map.
     */
    public Map getCurrentLevels() {
        synchronized (this) {
            Map paramsMap = new HashMap(this.records.size());
            for (Map.Entry ent : (Set<Map.Entry>) this.records.entrySet()) {
                paramsMap.put(ent.getKey(), Integer.valueOf(((DeviceAuthenticationRecord) ent.getValue()).highestLevel));
            }
            return paramsMap;
        }
    }

    public AuthToken getTokenForDevice(Description desc, Device dev, boolean manualApproval, String callerPackageName) throws i {
        // Entry point for tokens to remote devices. It always uses the negotiation path, never the
        // internal-route record.
        return getToken(desc, dev, manualApproval, callerPackageName, false);
    }

    public AuthToken getTokenForInternalRoute(Description desc, String callerPackageName) throws i {
        Log.debug(TAG, "getTokenForInternalRoute:" + desc + ":" + callerPackageName);
        // Entry point for loopback calls. The local device is the target, and it gets the fixed
        // internal-route record at level 1337 without manual approval.
        return getToken(desc, WhisperLinkUtil.getLocalDevice(false), false, callerPackageName, true);
    }

    /**
     * Removes every record at or above levelToRemove, along with its stored copy and nonces.
     * Example: revokeAll(1000) drops the 1000 and 1337 records and keeps those at 0 and 100. It
     * returns how many were removed.
     */
    public int revokeAll(int levelToRemove) {
        int recordsRemoved = 0;
        Iterator<Map.Entry<String, DeviceAuthenticationRecord>> iter = this.records.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DeviceAuthenticationRecord> rec = iter.next();
            if (((DeviceAuthenticationRecord) rec.getValue()).highestLevel >= levelToRemove) {
                String uuid = (String) rec.getKey();
                removeRecordFromDB(uuid);
                this.nonceManager.removeNonces(uuid);
                iter.remove();
                recordsRemoved++;
            }
        }
        return recordsRemoved;
    }

    public boolean revokeToken(String uuid) {
        // Returns true only when a record existed. Nonces are cleared either way.
        return removeRecord(uuid);
    }
}
