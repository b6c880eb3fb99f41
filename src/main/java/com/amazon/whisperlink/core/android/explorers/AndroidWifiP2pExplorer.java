package com.amazon.whisperlink.core.android.explorers;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.DescriptionProvider;
import com.amazon.whisperlink.internal.DiscoveryStore;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.internal.RegistrarService;
import com.amazon.whisperlink.internal.ServiceUpdate;
import com.amazon.whisperlink.port.android.transport.TWFDSocketFactory;
import com.amazon.whisperlink.port.android.transport.WifiDirectConnectionManager;
import com.amazon.whisperlink.port.android.transport.WifiDirectConnectionManager$WFDListener;
import com.amazon.whisperlink.port.android.transport.WifiDirectConnectionManager$WifiDirectPair;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar$Iface;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NotSupportedException;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.TaskExecutor$Task;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.a.i;

/**
 * Explorer that advertises and discovers services over Wi-Fi Direct (WFD) using DNS-SD.
 *
 */
public class AndroidWifiP2pExplorer implements Explorer {

    private static final String TAG = "AndroidWifiP2pExplorer";

    /**
     * Passed to executor.shutDown in stop(): the wait before forcing, then the overall wait.
     */
    private static final long TIMEOUT_BEFORE_FORCE = 2000;
    private static final long TOTAL_TIMEOUT = 5000;
    /**
     * Size of the pool that executor.initialize builds in start(). Tasks cannot be queued until
     * then.
     */
    private static final int MAX_EXECUTOR_THREADS = 3;

    /* Friendly name in the TXT record is truncated to this many characters */
    private static final int MAX_FRIENDLY_NAME_SIZE = 20;

    // wifi direct connection manager
    private WifiDirectConnectionManager connectionManager;

    // our discvery store
    private DiscoveryStore discoveryStore;

    // our description provider
    DescriptionProvider provider;

    // started or not
    private boolean started;

    // are we connected to network
    boolean connected;

    // discovered Mac Addresses
    Set discoveredMacAddrs;

    // executor for calling callbacks
    TaskExecutor executor;

    // the wifi p2p discovery service request
    private WifiP2pDnsSdServiceRequest serviceRequest;

    // the wifi direct connection listener
    private final WifiDirectConnectionManager$WFDListener mWFDListener = new WifiDirectConnectionManager$WFDListener() {

        @Override
        public void peersAvailable(final WifiP2pDeviceList peers) {
            // The peer comparison runs on the explorer's executor rather than on the listener
            // callback's thread.
            executor.execute(new TaskExecutor$Task() {

                @Override
                protected void doRun() {
                    Set peerDevices = new HashSet();

                    // The latest peer MAC addresses are collected from the framework's list.
                    for (WifiP2pDevice device : peers.getDeviceList()) {
                        peerDevices.add(device.deviceAddress);
                    }

                    Log.debug(TAG, "all peers=" + peerDevices);

                    // MAC address of the device that is lost
                    final Set lostMacAddrs = new HashSet();

                    // check discovered device MAC addresses against all peers
                    synchronized (discoveredMacAddrs) {
                        for (Object addr : discoveredMacAddrs) {
                            if (!peerDevices.contains(addr)) {
                                lostMacAddrs.add(addr);
                            }
                        }

                        // replace old discovered MAC addresses with the newest ones
                        discoveredMacAddrs.clear();
                        discoveredMacAddrs.addAll(peerDevices);
                    }

                    Log.debug(TAG, "lost peers=" + lostMacAddrs);

                    // call devices lost to update discovery store
                    if (!lostMacAddrs.isEmpty()) {
                        // Called outside the discoveredMacAddrs lock, so the registrar lookup
                        // never holds it.
                        devicesLost(lostMacAddrs);
                    }
                }
            });
        }

        @Override
        public void deviceUpdated(WifiP2pDevice device) {

        }

        // Synchronized on the listener object, not on the explorer. Only a real change of state
        // acts. A connected-to-disconnected change restarts the service search, which does nothing
        // unless the explorer is started.
        @Override
        public synchronized void connected(boolean connected, String interfaceName) {
            Log.debug(TAG, "old connected=" + AndroidWifiP2pExplorer.this.connected + ", new connected="
                    + connected);

            if (AndroidWifiP2pExplorer.this.connected != connected) {
                if (!connected) {
                    // to discover services if disconnected from WFD network
                    search(false);
                }

                AndroidWifiP2pExplorer.this.connected = connected;
            }
        }

        @Override
        public void setEnabled(boolean enabled) {
            // Enabling reuses the provider from the last start() call. Disabling reports every
            // non-local device as lost, but the explorer stays started.
            if (enabled) {
                // start the explorer when wifi direct is enabled
                onNetworkConnected("wfd");
            } else {
                // turn off network to drop connections
                onNetworkDisconnected("wfd");
            }
        }
    };

    /**
     * the listener for DNS-SD TXT records, only used to listen to whisperlink service type
     */
    private final WifiP2pManager.DnsSdTxtRecordListener txtListener = new AndroidWifiP2pExplorer$2(this);

    // the listener for DNS-SD service responses
    private final WifiP2pManager.DnsSdServiceResponseListener servListener = new AndroidWifiP2pExplorer$3(this);

    /**
     * Constructs the explorer using the connection manager of the wifi direct channel
     * 
     * @throws RuntimeException
     *             if the wifi direct channel is not set up
     */
    public AndroidWifiP2pExplorer() {
        // get the wifi p2p factory
        TWFDSocketFactory factory = (TWFDSocketFactory) PlatformCoreManager.getPlatform()
                .getExternalChannel("wfd");
        Log.debug(TAG, "wfd factory=" + factory);

        // get the wfd communication manger
        if (factory != null) {
            // Seeds the connection state so the first connected() callback acts only on an actual
            // change.
            connectionManager = factory.getCommunicationManager();
            connected = connectionManager.isConnected();
        } else {
            // Without the "wfd" external channel the explorer cannot be built at all.
            throw new RuntimeException("Wifi direct channel not setup.");
        }

        discoveredMacAddrs = new HashSet();
        executor = new TaskExecutor(TAG);

        started = false;

        Log.debug(TAG, "wfd connected? =" + connected);
    }

    /**
     * creates a mDNS DnsSd Service Info object for advertisement
     * 
     * @param description
     *            the whisper link description
     * @return the wifi p2p service info
     */
    private WifiP2pDnsSdServiceInfo createServiceInfo(Description description) {
        // The TXT record is built from the local device and the given description; "dpv" is always
        // "1".
        Device localDevice = WhisperLinkUtil.getLocalDevice(false);

        // construct the wifi p2p service info
        Map<String, String> deviceRecord = new HashMap<String, String>(6);
        // truncate the friendly name to MAX_FRIENDLY_NAME_SIZE characters
        int friendlyNameLength = localDevice.getFriendlyName().length();


        // Caps the length at MAX_FRIENDLY_NAME_SIZE so substring keeps at most that many
        // characters.
        if(friendlyNameLength > MAX_FRIENDLY_NAME_SIZE)
            friendlyNameLength = MAX_FRIENDLY_NAME_SIZE;

        deviceRecord.put("n", localDevice.getFriendlyName().substring(0,friendlyNameLength));
        deviceRecord.put("u", localDevice.getUuid());
        deviceRecord.put("t",
                String.valueOf(localDevice.getDeviceType()));
        deviceRecord.put("a", String.valueOf(description.getAccessLevel()));
        deviceRecord.put("v", String.valueOf(description.getVersion()));
        deviceRecord.put("dpv",
                String.valueOf(1));
        Log.debug(TAG, "device record pairs=" + deviceRecord.values());

        // The instance name is the service id. The service type is the one
        // AndroidWifiP2pExplorer$2 filters incoming TXT records on.
        return WifiP2pDnsSdServiceInfo.newInstance(description.getSid(), "_amzn-wplay._tcp",
                deviceRecord);
    }

    public void clearDiscoveredCache() {
        synchronized (discoveredMacAddrs) {
            discoveredMacAddrs.clear();
        }
    }

    public String getExplorerIdentifier() {
        return "wfd";
    }

    public boolean isEnabled() {
        return connectionManager.isEnabled();
    }

    // not used by wifi p2p
    public boolean isExplorerPrivate() {
        return false;
    }

    public String[] getAssociatedTransportIdentifiers() {
        // identify who uses us with the transport id
        return new String[] { "wfd" };
    }

    /**
     * devices together with the MAC are lost
     * 
     * @param macAddresses
     *            the mac addresses, used to match discovered MAC addresses
     */
    final void devicesLost(Set macAddresses) {
        Log.debug(TAG, "devices lost=" + macAddresses);

        // go through registry
        RegistrarService registry = PlatformCoreManager.getPlatform().getRegistrar();
        if (registry != null) {
            try {
                List deviceList = registry.getKnownDevices(null);
                for (Object element : deviceList) {
                    Device device = (Device) element;
                    Map routes = device.routes;
                    Route route = null;

                    if (routes != null) {
                        route = (Route) routes.get("wfd");
                    }

                    if (route != null) {
                        String macAddr = route.hardwareAddr;
                        if (!StringUtil.isEmpty(macAddr) && macAddresses.contains(macAddr)) {
                            // this device was reached over wifi direct, hence lost
                            provider.deviceLost(this, device);
                        }
                    }
                }
            } catch (i e) {
                Log.error(TAG, "Can't find known devices", e);
            }

        }
    }

    /**
     * sets the wifi p2p device name to the local friendly name through reflection
     */
    private void setDeviceName(WifiP2pManager manager, WifiP2pManager.Channel channel) {
        // Any reflection failure is only logged; the caller never sees an exception.
        Device localDevice = WhisperLinkUtil.getLocalDevice(false);
        Class managerClass = manager.getClass();
        try {
            Method setNameMethod = managerClass.getDeclaredMethod("setDeviceName",
                    WifiP2pManager.Channel.class, String.class, WifiP2pManager.ActionListener.class);
            setNameMethod.setAccessible(true);
            setNameMethod.invoke(manager, channel, localDevice.getFriendlyName(),
                    new AndroidWifiP2pExplorer$EmptyActionListener("Success in setting device name",
                            "Fail to set device name"));
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException
                | SecurityException | NoSuchMethodException e) {
            Log.error(TAG, "Fail to set device name", e);
        }
    }

    @Override
    public void onNetworkConnected(String network) {
        Log.debug(TAG, "network connected");

        // start() is synchronized on the same object, so the started check and the start happen
        // atomically. Re-entering the lock is allowed.
        synchronized (this) {
            // we are started if connected
            if (!started) {
                try {
                    // Reuses the provider saved by the previous start(). The registrar and service
                    // update are passed as null.
                    start(provider, null, null);
                } catch (NotSupportedException e) {
                    Log.error(TAG, "Fail to start wifi p2p explorer", e);
                }
            }
        }
    }

    /**
     * lose every possible remote device when disconnected
     *
     */
    @Override
    public void onNetworkDisconnected(String network) {
        Log.debug(TAG, "network disconnected");

        // lose all foreign devices

        RegistrarService registry = PlatformCoreManager.getPlatform().getRegistrar();
        try {
            List deviceList = registry.getKnownDevices(null);
            for (Object element : deviceList) {
                Device device = (Device) element;
                // Every known device except the local one is reported lost, whatever its route.
                if (!WhisperLinkUtil.isLocalDevice(device)) {
                    provider.deviceLost(this, device);
                }
            }
        } catch (i e) {
            Log.warning(TAG, "Exception when connecting to registrar for searching", e);
        }
    }

    public synchronized void reAnnounceDiscoveryRecords(ServiceUpdate serviceUpdate, boolean shouldDeregister) {
        // nothing to do here
    }

    public synchronized void start(DescriptionProvider provider, Registrar$Iface registry,
            ServiceUpdate serviceUpdate) {
        Log.debug(TAG, "starting AndroidWifiP2pExplorer");

        // A second start() while already started changes nothing, including the provider.
        if (!started) {
            this.provider = provider;

            /* start the executor */
            executor.initialize(MAX_EXECUTOR_THREADS);

            discoveryStore = provider.getDiscoveryStore();

            final WifiDirectConnectionManager$WifiDirectPair pair = connectionManager.getWifiDirectPair();
            if (pair.isValid()) {
                // enable the listeners for successful discovery to work
                pair.manager.setDnsSdResponseListeners(pair.channel, servListener, txtListener);
            } else {
                Log.debug(TAG, "Invalid wifi p2p manager or channel, wifi p2p pair=" + pair);
            }

            connectionManager.addListener(mWFDListener);

            started = true;

            announceDiscoveryRecords(serviceUpdate);
        } else {
            Log.debug(TAG, "already started, skip");
        }
    }

    @Override
    public synchronized void stop(boolean force) {
        if (started) {
            // The listener is removed first so no new peer tasks reach the executor while it shuts
            // down.
            connectionManager.removeListener(mWFDListener);

            final WifiDirectConnectionManager$WifiDirectPair pair = connectionManager.getWifiDirectPair();
            if (pair.isValid()) {
                /* Stop all wifi p2p operations */
                pair.manager.clearLocalServices(pair.channel, new AndroidWifiP2pExplorer$EmptyActionListener(
                        "success, clear local services", "failure, clear local services"));

                // clean up the DNS-SD listeners
                pair.manager.setDnsSdResponseListeners(pair.channel, null, null);

                if (serviceRequest != null) {
                    pair.manager.removeServiceRequest(pair.channel, serviceRequest,
                            new AndroidWifiP2pExplorer$EmptyActionListener("success, remove service request", "failure, remove service request"));
                }
            } else {
                Log.debug(TAG, "Invalid wifi direct pair=" + pair);
            }

            /* Shutdown all executor resources */
            executor.shutDown(TIMEOUT_BEFORE_FORCE, TOTAL_TIMEOUT);

            // A later start() can run again; it re-initializes the executor and re-registers the
            // listeners.
            started = false;
        } else {
            Log.debug(TAG, "already stopped, skip");
        }
    }

    /**
     * Ignored while not started. With an invalid manager/channel pair, nothing is registered and
     * it is only logged.
     */
    public synchronized void addDiscoveryRecord(Description description) {
        if (started) {
            Log.debug(TAG, "add discovery record=" + description.getSid());

            // register with wifi p2p
            final WifiP2pDnsSdServiceInfo serviceInfo = createServiceInfo(description);
            final WifiDirectConnectionManager$WifiDirectPair pair = connectionManager.getWifiDirectPair();
            if (pair.isValid()) {
                pair.manager.addLocalService(pair.channel, serviceInfo, new AndroidWifiP2pExplorer$EmptyActionListener(
                        "succsss, add local service=" + description, "failure, add local service="
                                + description));
            } else {
                Log.debug(TAG, "Invalid wifi p2p manager or channel, wifi p2p pair=" + pair);
            }
        }
    }

    public synchronized void removeDiscoveryRecord(Description description) {
        if (started) {

            // un-register with wifi p2p
            final WifiP2pDnsSdServiceInfo serviceInfo = createServiceInfo(description);
            final WifiDirectConnectionManager$WifiDirectPair pair = connectionManager.getWifiDirectPair();
            if (pair.isValid()) {
                pair.manager.removeLocalService(pair.channel, serviceInfo, new AndroidWifiP2pExplorer$EmptyActionListener(
                        "success: remove local service :" + description,
                        "Failed to remove local service=" + description));
            } else {
                Log.debug(TAG, "Invalid wifi p2p manager or channel, wifi p2p pair=" + pair);
            }
        }
    }

    public synchronized void announceDiscoveryRecords(ServiceUpdate serviceUpdate) {
        if (started) {
            // Only public services on the local device are advertised over Wi-Fi Direct.
            List<Description> services = discoveryStore.getPublicServicesOnLocalDevice();
            for (Description description : services) {
                addDiscoveryRecord(description);
            }
        }
    }

    public void stopDiscoverable() {
        // not necessary for wifi p2p
    }

    public void makeDiscoverable() {
        // not necessary for wifi p2p
    }

    public boolean isDiscoverable() {
        // Reports the connection manager's discovery state, not this explorer's started flag.
        return connectionManager.isDiscoveryStarted();
    }

    /**
     * The argument is not read. Nothing happens unless the explorer is started and the
     * manager/channel pair is valid.
     */
    public synchronized void search(boolean ignored) {
        if (started) {
            Log.info(TAG, "starting wifi p2p searching");

            final WifiDirectConnectionManager$WifiDirectPair pair = connectionManager.getWifiDirectPair();
            if (pair.isValid()) {
                WifiP2pManager manager = pair.manager;
                WifiP2pManager.Channel channel = pair.channel;

                // get rid of the old service request
                if (serviceRequest != null) {
                    // The previous request is removed before a new one is added, so only one
                    // request of this explorer stays registered.
                    manager.removeServiceRequest(channel, serviceRequest, new AndroidWifiP2pExplorer$EmptyActionListener(
                            "success, remove service request", "failure, remove service request"));
                }

                // start a new service request, we don't want stale services
                serviceRequest = WifiP2pDnsSdServiceRequest.newInstance();
                manager.addServiceRequest(channel, serviceRequest, new AndroidWifiP2pExplorer$EmptyActionListener(
                        "success, add service request", "failure, add service request"));

                // start discovering service
                manager.discoverServices(channel, new AndroidWifiP2pExplorer$EmptyActionListener("success, discover services",
                        "failure, discover services"));
            } else {
                Log.debug(TAG, "Invalid wifi p2p manager or channel, wifi p2p pair=" + pair);
            }
        }
    }

    public synchronized void stopSearch() {
        if (started) {
            // searchComplete is sent only when the pair is valid; with an invalid pair the
            // provider is not told.
            final WifiDirectConnectionManager$WifiDirectPair pair = connectionManager.getWifiDirectPair();
            if (pair.isValid()) {
                WifiP2pManager manager = pair.manager;
                WifiP2pManager.Channel channel = pair.channel;

                // stop discovering service
                manager.clearServiceRequests(channel, new AndroidWifiP2pExplorer$EmptyActionListener(
                        "success, clear service requests", "failure, clear service requests"));

                // tell the provider that this search gives no more results
                provider.searchComplete(this);
            } else {
                Log.debug(TAG, "Invalid wifi p2p manager or channel, wifi p2p pair=" + pair);
            }
        }
    }
}
