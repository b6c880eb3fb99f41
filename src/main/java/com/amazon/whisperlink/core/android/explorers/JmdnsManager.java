/*
 * Runs a JmDNS instance that advertises the local device-manager service under
 * "_amzn-wplay._tcp.local." and listens for peers of that type. Each public entry point wraps its
 * work in a small Runnable and queues it on jmdnsExecutor, so the JmDNS calls happen on that
 * executor rather than on the caller's thread. The exception is resolve, which calls JmDNS
 * directly. StartTask takes the multicast lock, creates JmDNS on the local WLAN or Ethernet
 * address, begins a search and registers the service. StopTask unregisters, closes JmDNS and
 * resets the shared fields (jmdns, isStarted, lastPerformedSearch, lastUpdatedDevice,
 * lastUpdatedSnapshot). start must run before the other calls, because it supplies the
 * descriptionProvider and discoveryStore that registration and the listener use.
 */
package com.amazon.whisperlink.core.android.explorers;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.amazon.whisperlink.android.util.DeviceUtil;
import com.amazon.whisperlink.core.android.explorers.util.AndroidMdnsUtil;
import com.amazon.whisperlink.core.android.explorers.util.NetworkUtil;
import com.amazon.whisperlink.internal.DescriptionProvider;
import com.amazon.whisperlink.internal.DiscoveryStore;
import com.amazon.whisperlink.jmdns.JmDNS;
import com.amazon.whisperlink.jmdns.ServiceInfo;
import com.amazon.whisperlink.jmdns.ServiceListener;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar$Iface;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.Log$LogHandler$Metrics;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;

public class JmdnsManager {
    private static final String JMDNS_EXECUTOR_NAME = "JmdnsExecutor";
    private static final int JMDNS_EXECUTOR_NUM_OF_THREADS = 1;
    private static final String LOCAL_TYPE = ".local.";
    private static final String TAG = "JmdnsManager";
    private static final String WP_SERVICE_TYPE = "_amzn-wplay._tcp.local.";
    /**
     * Static, so it is shared by all managers in the process. It starts at a random value and
     * advances only when the registered device or snapshot hash changes, and it becomes part of
     * the advertised service name.
     */
    private static int sequenceNumber = com.amazon.whisperlink.core.android.explorers.util.AndroidMdnsUtil.createRandomSequence();
    DescriptionProvider descriptionProvider;
    DiscoveryStore discoveryStore;
    /**
     * Set only after JmDNS has been created successfully and cleared in StopTask's finally block.
     * doSearch and createOrResetService do nothing while it is false.
     */
    volatile boolean isStarted;

    volatile JmDNS jmdns;
    /**
     * Together with lastUpdatedSnapshot, this records what was last registered successfully. A
     * null value makes the next registration count as changed.
     */
    Device lastUpdatedDevice;
    private String lastUpdatedSnapshot;
    /**
     * Service type whose listener is currently added. Null means there is no listener, so
     * removeSearchListener skips the JmDNS call.
     */
    private volatile String lastPerformedSearch;

    Registrar$Iface registrar;

    final JmdnsExplorer explorer;

    private WifiManager.MulticastLock multicastLock;
    private JmdnsServiceListener serviceListener;

    private TaskExecutor jmdnsExecutor;

    final Context context;

    class StartTask implements Runnable {
        final JmdnsManager manager;

        StartTask(JmdnsManager this$0) {
            this.manager = this$0;
        }

        public void run() {
            // A second start while running is a no-op, so the existing JmDNS instance and lock are
            // not replaced.
            if (this.manager.isStarted) {
                Log.info(JmdnsManager.TAG, "Ignoring start, already started.");
            } else if (NetworkUtil.isWifiOrEthernetConnected(this.manager.context)) {
                Log.info(JmdnsManager.TAG, "Starting JMDNS");
                try {
                    // The lock is taken before JmDNS is created so that multicast traffic can be
                    // received. If creation throws an IOException, the lock is released again
                    // below.
                    this.manager.acquireMulticastLock();
                    this.manager.jmdns = JmDNS.create(InetAddress.getByName(DeviceUtil.getLocalWlanOrEthernetIPAddress()));
                    // This must be set before doSearch and createOrResetService, because both
                    // return without acting unless isStarted is true.
                    this.manager.isStarted = true;
                    // The account-hint subtype is searched first; if the hint is empty, no
                    // listener is added.
                    this.manager.doSearch(true);
                    this.manager.createOrResetService(WhisperLinkUtil.getDeviceManagerServiceDescription());
                } catch (IOException e) {
                    Log.error(JmdnsManager.TAG, "Failed to initialize JMDNS", e);
                    this.manager.releaseMulticastLock();
                    Log.metric(null, "JMDNS_START_FAILURE", Log$LogHandler$Metrics.COUNTER, 1.0d);
                }
            } else {
                Log.info(JmdnsManager.TAG, "Ignoring start, network is not connected.");
            }
        }
    }

    class StopTask implements Runnable {
        final JmdnsManager manager;

        StopTask(JmdnsManager jmdnsManager) {
            this.manager = jmdnsManager;
        }

        public void run() {
            // The service is unregistered and the listener removed while jmdns is still non-null.
            // Only then is the instance closed.
            if (this.manager.isStarted) {
                this.manager.unregisterService();
                this.manager.removeSearchListener();
                try {
                    this.manager.jmdns.close();
                } catch (IOException e) {
                    Log.error(JmdnsManager.TAG, "unable to stop JmDNS", e);
                } finally {
                    // These resets run even if close throws, so a later StartTask can create a
                    // fresh instance. Clearing lastUpdatedDevice also forces the next registration
                    // to advance the sequence number.
                    this.manager.isStarted = false;
                    this.manager.jmdns = null;
                    this.manager.lastPerformedSearch = null;
                    this.manager.lastUpdatedDevice = null;
                    this.manager.lastUpdatedSnapshot = null;
                    this.manager.releaseMulticastLock();
                }
            }
        }
    }

    class SearchTask implements Runnable {

        final boolean useAccountHint;

        SearchTask(boolean z) {
            this.useAccountHint = z;
        }

        public void run() {
            JmdnsManager.this.doSearch(this.useAccountHint);
        }
    }

    class ResetSearchTask implements Runnable {
        final Device device;
        final JmdnsManager manager;

        ResetSearchTask(JmdnsManager jmdnsManager, Device device) {
            this.manager = jmdnsManager;
            this.device = device;
        }

        public void run() {
            // Only the comparison baseline changes here; nothing is re-registered. If the next
            // createOrResetService sees an equal local device and the same snapshot hash, the
            // sequence number is kept.
            this.manager.lastUpdatedDevice = this.device;
            this.manager.discoveryStore.addSelfToHashServiceMap();
        }
    }

    class StopSearchTask implements Runnable {
        final JmdnsManager manager;

        StopSearchTask(JmdnsManager jmdnsManager) {
            this.manager = jmdnsManager;
        }

        public void run() {
            this.manager.removeSearchListener();
        }
    }

    class AddDiscoveryRecordTask implements Runnable {

        final Description description;

        final JmdnsManager manager;

        AddDiscoveryRecordTask(JmdnsManager jmdnsManager, Description description) {
            this.manager = jmdnsManager;
            this.description = description;
        }

        public void run() {
            this.manager.createOrResetService(this.description);
        }
    }

    class UnregisterServiceTask implements Runnable {
        final JmdnsManager manager;

        UnregisterServiceTask(JmdnsManager jmdnsManager) {
            this.manager = jmdnsManager;
        }

        public void run() {
            this.manager.unregisterService();
        }
    }

    public JmdnsManager(Context context, JmdnsExplorer explorer) {
        this.context = context;
        this.explorer = explorer;
        this.jmdnsExecutor = new TaskExecutor(TAG + JMDNS_EXECUTOR_NAME);
        this.jmdnsExecutor.initialize(1);
    }

    final void acquireMulticastLock() {
        // A new lock is created and acquired only when none is held, so repeated starts do not
        // stack acquisitions.
        if (this.multicastLock == null || !this.multicastLock.isHeld()) {
            WifiManager wm = (WifiManager) this.context.getSystemService("wifi");
            this.multicastLock = wm.createMulticastLock("WP JMDNS Explorer");
            this.multicastLock.acquire();
            Log.debug(TAG, "Multicast Lock acquired");
        }
    }

    /**
     * Replaces whatever JmDNS has registered with a fresh record for the device-manager
     * description. It requires a created and started instance; other descriptions are rejected.
     */
    final void createOrResetService(Description description) {
        if (this.jmdns == null) {
            Log.warning(TAG, "Jmdns not initialized. Abort registering service");
        } else if (this.isStarted) {
            Log.debug(TAG, "Creating or resetting service for Description: " + description);
            if (!WhisperLinkUtil.isDeviceManagerService(description)) {
                Log.warning(TAG, "Description not supported. Unable to create or reset service for Description: " + description);
            } else {
                try {
                    // All services are cleared before re-registering. If clearing fails, the
                    // method returns without registering and without touching the hash map.
                    this.jmdns.unregisterAllServices();
                } catch (Exception ex) {
                    Log.error(TAG, "Failed unregistering service", ex);
                    return;
                }
                String snapshotHash = this.discoveryStore.getLocalSnapshotHash();
                Device localDevice = WhisperLinkUtil.getLocalDevice(true);
                // Example: after a stop, lastUpdatedDevice is null, so equals is false and
                // hashChanged is true. If the device is unchanged and the hash goes from "a1" to
                // "b2", sameString fails and hashChanged is also true.
                boolean hashChanged = (localDevice.equals(this.lastUpdatedDevice) && StringUtil.sameString(this.lastUpdatedSnapshot, snapshotHash)) ? false : true;
                Log.debug(TAG, String.format("Last updated snapshot: %s Current snapshot: %s Changed: %s", new Object[]{this.lastUpdatedSnapshot, snapshotHash, Boolean.valueOf(hashChanged)}));
                registerService(localDevice, description, snapshotHash, hashChanged);
                // This runs whether or not registerService actually registered, because
                // registerService catches its own failures.
                this.discoveryStore.addSelfToHashServiceMap();
            }
        } else {
            Log.warning(TAG, "Jmdns not start. Abort registering service");
        }
    }

    final void doSearch(boolean useAccountHint) {
        if (this.isStarted && this.jmdns != null) {
            try {
                // The previous listener is removed first so that at most one search type is
                // listened to. lastPerformedSearch is only set after addServiceListener succeeds.
                removeSearchListener();
                String searchType = WP_SERVICE_TYPE;
                if (useAccountHint) {
                    searchType = getTypeWithSubType();
                }
                if (searchType == null) {
                    Log.info(TAG, "Not searching, account hint null or empty");
                } else {
                    this.jmdns.addServiceListener(searchType, getServiceListener());
                    this.lastPerformedSearch = searchType;
                }
            } catch (Exception e) {
                Log.error(TAG, "failed adding service listener", e);
            }
        }
    }

    /**
     * The listener is created lazily and reused, so removeServiceListener passes the same object
     * that was added. The method is synchronized on this manager, the same lock
     * clearDiscoveredCache uses.
     */
    private synchronized ServiceListener getServiceListener() {
        if (this.serviceListener == null) {
            this.serviceListener = new JmdnsServiceListener(this.explorer, this, this.descriptionProvider);
        }
        return this.serviceListener;
    }

    private String getTypeWithSubType() {
        String accountHint = AndroidMdnsUtil.getAccountHint();
        if (StringUtil.isEmpty(accountHint)) {
            return null;
        }
        // Example: hint "abc" gives "_abc._sub._amzn-wplay._tcp.local.".
        return "_" + accountHint + "._sub." + WP_SERVICE_TYPE;
    }

    /**
     * serialNumber is the snapshot hash. The service name is built from the description's sid, the
     * device UUID, that hash and sequenceNumber. The port is the unsecure port of the device's
     * "inet" route.
     */
    private void registerService(Device localDevice, Description lastKnownDescription, String serialNumber, boolean serialNumChanged) {
        if (serialNumChanged) {
            // The sequence number advances before registration, so it stays advanced even if
            // registerService below fails.
            sequenceNumber = AndroidMdnsUtil.getNextSequence(sequenceNumber);
        }
        if (localDevice.getRoutes().containsKey("inet")) {
            Map txtRecord = AndroidMdnsUtil.compileAvahiTxtRecordPairs("tcp", null, localDevice, lastKnownDescription);
            // Leave out TXT entries that have no value
            Iterator iterator = txtRecord.entrySet().iterator();
            while (iterator.hasNext()) {
                if (StringUtil.isEmpty((String) ((Map.Entry) iterator.next()).getValue())) {
                    iterator.remove();
                }
            }
            ServiceInfo serviceInfo = ServiceInfo.create(WP_SERVICE_TYPE, AndroidMdnsUtil.compileAvahiServiceName(lastKnownDescription.getSid(), localDevice.getUuid(), serialNumber, sequenceNumber), AndroidMdnsUtil.getAccountHint(), ((Route) localDevice.getRoutes().get("inet")).getUnsecurePort(), 0, 0, txtRecord);
            try {
                this.jmdns.registerService(serviceInfo);
                // The baseline is updated only on success, so after a failed attempt the next call
                // again counts as changed and advances the sequence number again.
                this.lastUpdatedSnapshot = serialNumber;
                this.lastUpdatedDevice = localDevice;
                Log.debug(TAG, "Successfully registered. Service Name: " + serviceInfo.getName());
            } catch (IOException e) {
                Log.error(TAG, "Failed to register service", e);
            }
        } else {
            Log.warning(TAG, "skipping registerService as local device does not contain inet route");
        }
    }

    final void releaseMulticastLock() {
        if (this.multicastLock != null && this.multicastLock.isHeld()) {
            this.multicastLock.release();
            // The field is cleared so that the next acquireMulticastLock creates a new lock.
            this.multicastLock = null;
            Log.debug(TAG, "Multicast Lock released");
        }
    }

    final void removeSearchListener() {
        try {
            // If removal throws, lastPerformedSearch keeps its value. The error is only logged.
            if (this.lastPerformedSearch != null) {
                this.jmdns.removeServiceListener(this.lastPerformedSearch, getServiceListener());
                this.lastPerformedSearch = null;
            }
        } catch (Exception e) {
            Log.error(TAG, "failed removing service listener", e);
        }
    }

    private void startJmdns() {
        // Start and stop go through clearQueueAndExecute, while the other entry points use
        // execute.
        this.jmdnsExecutor.clearQueueAndExecute(new StartTask(this));
    }

    private void stopJmdns() {
        this.jmdnsExecutor.clearQueueAndExecute(new StopTask(this));
    }

    final void unregisterService() {
        if (this.jmdns != null) {
            // The baseline is cleared so that the next registration is treated as changed and gets
            // a new sequence number.
            this.lastUpdatedDevice = null;
            this.lastUpdatedSnapshot = null;
            try {
                this.jmdns.unregisterAllServices();
            } catch (Exception e) {
                Log.error(TAG, "failed unregistering service", e);
            }
        }
    }

    private void unregisterServiceOnExecutor() {
        this.jmdnsExecutor.execute(new UnregisterServiceTask(this));
    }

    public void addDiscoveryRecord(Description description) {
        this.jmdnsExecutor.execute(new AddDiscoveryRecordTask(this, description));
    }

    public synchronized void clearDiscoveredCache() {
        if (this.serviceListener != null) {
            this.serviceListener.clearDiscoveredCache();
        }
        // jmdns is read once into a local, because StopTask may set the field to null on the
        // executor thread between the check and the call.
        JmDNS localJmdns = this.jmdns;
        if (localJmdns != null) {
            localJmdns.cleanAllCache();
        }
    }

    public void removeDiscoveryRecord(Description description) {
        // Any device-manager description triggers unregisterAllServices on the executor; the
        // argument is not used to pick a particular service.
        if (WhisperLinkUtil.isDeviceManagerService(description)) {
            unregisterServiceOnExecutor();
        } else {
            Log.warning(TAG, "Description not supported. Cannot remove service for Description: " + description);
        }
    }

    public void resetSearch(Device currentDevice) {
        this.jmdnsExecutor.execute(new ResetSearchTask(this, currentDevice));
    }

    public void resolve(String serviceType, String serviceName, String subType) {
        Log.info(TAG, String.format("Requesting to resolve service Service Type: %s Service Name: %s Subtype: %s", new Object[]{serviceType, serviceName, subType}));
        // This runs synchronously on the caller's thread, not on jmdnsExecutor.
        this.jmdns.requestServiceInfo(serviceType, serviceName, subType);
    }

    public void search(boolean useAccountHint) {
        this.jmdnsExecutor.execute(new SearchTask(useAccountHint));
    }

    public void start(DescriptionProvider descriptionProvider, Registrar$Iface callback) {
        // These fields are set before StartTask is queued, because its createOrResetService reads
        // discoveryStore and the listener is built with descriptionProvider.
        this.descriptionProvider = descriptionProvider;
        this.discoveryStore = descriptionProvider.getDiscoveryStore();
        this.registrar = callback;
        startJmdns();
    }

    public void stop() {
        stopJmdns();
    }

    public void stopSearch() {
        this.jmdnsExecutor.execute(new StopSearchTask(this));
    }
}
