/*
 * Wi-Fi Direct channel factory: builds client sockets to peers addressed by a MAC route, opens TCP
 * server sockets, and reports the local p2p0 route carrying those server ports. initialize must
 * run first, because it creates the connection manager and the listener list that start, stop,
 * connected and the add and remove methods all use. When the manager reports a connection,
 * connected asks Android for connection info and then group info. It then resolves each registered
 * ConnectedListener, by MAC address, to an IP address or to a failure. The factory's monitor
 * guards the listener list, and the manager's monitor guards start, stop and reads of its manager
 * and channel.
 */
package com.amazon.whisperlink.port.android.transport;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

import com.amazon.whisperlink.android.util.DeviceUtil;
import com.amazon.whisperlink.android.util.RouteUtil;
import com.amazon.whisperlink.platform.PasswordProvider;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory$SSLKeys;
import com.amazon.whisperlink.transport.TransportFeatures;
import com.amazon.whisperlink.transport.TransportOptions;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.TransportUtil;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.a.c.b;
import org.apache.a.c.c;
import org.apache.a.c.e;
import org.apache.a.c.f;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class TWFDSocketFactory implements TExternalCommunicationChannelFactory, WifiDirectConnectionManager$WFDListener {
    private static final String TAG = "TWFDSocketFactory";
    private static final String CONN_LISTENER = "_ConnListener";

    public static final String COMM_CHANNEL_ID = "wfd";
    //Wi-Fi Direct interface
    public static final String P2P0_INTERFACE = "p2p0";
    public static final String P2P_P2P0_INTERFACE = "p2p-p2p0";
    /* # of retries for retrieving client ip addresses */
    private static final int RETRIES = 4;
    /* priority for this channel */
    private static final int PRIORITY = 2;

    /* Port on which WFD server is running */
    private int serverSocketPort = -1;
    /* Port on which secure WFD server is running */
    private int secureServerSocketPort = -1;

    /* WFD device address */
    private Route deviceAddress;

    /**
     * Created in initialize; null before that.
     */
    protected WifiDirectConnectionManager mManager;

    /* List of listeners registered through addConnectedListener. */
    protected List connectedListeners;

    /* represents state of communication channel started or stopped */
    private volatile boolean mSocketFactoryStarted = false;

    /** Password provider for the TWFDSocketFactory server */
    private PasswordProvider serverPasswordProvider;

    /* WF transport features */
    private TransportFeatures mFeatures;

    public TWFDSocketFactory() {
    }

    /**
     * The socket is addressed by the route's hardware (MAC) address rather than an IP. The caller
     * chooses the secure or unsecure port from the same route.
     */
    private TWFDSocket getSocket(Route route, int connectTimeout,
            int readTimeout, int port) {
        Log.debug(TAG, "device route for socket=" + route);
        TWFDSocket socket = new TWFDSocket(route.getHardwareAddr(), port, this,
                connectTimeout, readTimeout);
        return socket;
    }

    /**
     * @param lstner
     *            -Connectlistener for wfd group events.
     */
    public synchronized void addConnectedListener(TWFDSocketFactory$ConnListener lstner) {
        // Null and already-registered listeners are ignored, so each listener appears at most
        // once.
        if (lstner != null && !connectedListeners.contains(lstner)) {
            connectedListeners.add(lstner);
        }
    }

    //Compare priority of transport
    @Override
    public int compareTo(TCommunicationChannelFactory communicationChannelFactory) {
        // Ordering is delegated entirely to the transport features, which carry priority 2 for
        // this channel.
        return getTransportFeatures().compareTo(communicationChannelFactory.getTransportFeatures());
    }

    //get the local wfd group address as connected listener.
    /*
     * (non-Javadoc)
     *
     * @see
     * com.amazon.whisperlink.port.android.transport.WFDListener#connected(boolean
     * , java.lang.String)
     */
    @Override
    public synchronized void connected(boolean status, String macAddr) {
        // With no registered listeners, no connection info is requested at all.
        if (connectedListeners.size() != 0) {

            WifiP2pManager manager;
            WifiP2pManager.Channel channel;
            // Read manager and channel under the connection manager's lock
            synchronized(mManager) {
                manager = mManager.getManager();
                channel = mManager.getChannel();
            }

            // The answer arrives later on a callback, after this method has returned and released
            // the factory lock, so the callbacks take the factory lock again before touching the
            // list.
            manager.requestConnectionInfo(channel, new WifiP2pManager.ConnectionInfoListener() {

                @Override
                public void onConnectionInfoAvailable(final WifiP2pInfo info) {
                    if (info.groupFormed) {
                        // Captured as a final local so the nested group info callback can hand it
                        // to the matching listener.
                        final String groupOwnerAddr = info.groupOwnerAddress.getHostAddress();
                        Log.debug(TAG, "group owner ip address=" + groupOwnerAddr);

                        //conection listener is associated with a dest mac address so check whether current listener points to this.
                        manager.requestGroupInfo(channel, new WifiP2pManager.GroupInfoListener() {
                            @Override
                            public void onGroupInfoAvailable(WifiP2pGroup group) {
                                String targetMacAddr;
                                // A client can reach only the owner. If listeners exist for MACs A
                                // and B and A is the owner, A gets connected(ownerIp) and B gets
                                // connectionFailed.
                                if (!group.isGroupOwner()) {
                                    Log.debug(TAG,
                                            "current device is not group owner, group owner="
                                                    + group.getOwner().deviceAddress);
                                    targetMacAddr = group.getOwner().deviceAddress;
                                    synchronized(TWFDSocketFactory.this) {
                                        Iterator iter = connectedListeners.iterator();
                                        while (iter.hasNext()) {
                                            TWFDSocketFactory$ConnectedListener element = (TWFDSocketFactory$ConnectedListener) iter.next();
                                            // An empty owner MAC fails every listener.
                                            if (!StringUtil.isEmpty(targetMacAddr)
                                                    && targetMacAddr.equals(element.getMacAddress())) {
                                                element.connected(groupOwnerAddr);
                                            } else {
                                                // failed to find the device in
                                                // current
                                                // groups
                                                element.connectionFailed();
                                            }
                                        }
                                    }

                                } else {
                                    Log.debug(TAG, "current device is group owner");
                                    // Client MACs are collected into a set so that each listener
                                    // costs one lookup.
                                    Set<String> groupMemberMacs = new HashSet<String>();
                                    for (WifiP2pDevice device : group.getClientList()) {
                                        groupMemberMacs.add(device.deviceAddress);
                                    }
                                    Log.debug(TAG, "group members=" + groupMemberMacs);
                                    synchronized(TWFDSocketFactory.this) {
                                        Iterator iter = connectedListeners.iterator();
                                        while (iter.hasNext()) {
                                            TWFDSocketFactory$ConnectedListener element = (TWFDSocketFactory$ConnectedListener) iter.next();
                                            // With no clients in the group, every listener is
                                            // failed.
                                            if (!groupMemberMacs.isEmpty()
                                                    && groupMemberMacs.contains(element.getMacAddress())) {
                                                // The client's IP is derived from its MAC address,
                                                // allowing RETRIES (4) attempts.
                                                element.connected(DeviceUtil.getWFDClientIpAddrFromMacAddr(element.getMacAddress(),
                                                        RETRIES));
                                            } else {
                                                // failed to find the device in
                                                // current
                                                // groups
                                                element.connectionFailed();
                                            }
                                        }
                                    }

                                }
                            }
                        });
                    } else {
                        // No group formed means no peer is reachable, so every listener is failed.
                        synchronized(TWFDSocketFactory.this) {
                            for (TWFDSocketFactory$ConnectedListener connectedListener : (List<TWFDSocketFactory$ConnectedListener>) connectedListeners) {
                                connectedListener.connectionFailed();
                            }
                        }
                    }
                }
            });
        }

    }

    //Nothing to do in this case.
    /*
     * (non-Javadoc)
     *
     * @see
     * com.amazon.whisperlink.port.android.transport.WFDListener#deviceUpdated(
     * android.net.wifi.p2p.WifiP2pDevice)
     */
    @Override
    public void deviceUpdated(WifiP2pDevice device) {

    }

    @Override
    public String getCommunicationChannelId() {
        return COMM_CHANNEL_ID;
    }

    /**
     * @return WifiPeer2Peer Connection Manager instance.
     */
    public WifiDirectConnectionManager getCommunicationManager() {
        return mManager;
    }

    @Override //no implementation
    public String getConnectionMetadata(Route route) {
        return null;
    }

    @Override
    public Route getLocalConnInfo() {
        // The route is cached after the first successful lookup, and a failed lookup leaves it
        // null so the next call retries. The ports are copied when the route is built, so a port
        // whose server transport was not yet opened stays -1 in the cached route.
        if (deviceAddress == null) {
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface
                        .getNetworkInterfaces());
                for (NetworkInterface inetwork : interfaces) {
                    String curName = inetwork.getName();
                    if (supportInterface(curName)) {
                        Log
                                .debug(TAG, "interface name=" + curName
                                        + "");
                        String curhwaddr = DeviceUtil
                                .getMacAddress(inetwork.getHardwareAddress());
                        // Interfaces without a usable hardware address are skipped, and the loop
                        // moves on to the next one.
                        if (!StringUtil.isEmpty(curhwaddr)) {
                            // We have to include secure Ports here as well
                            deviceAddress = RouteUtil.createRouteWithMacAddr(curhwaddr);
                            deviceAddress.setSecurePort(secureServerSocketPort);
                            deviceAddress.setUnsecurePort(serverSocketPort);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure is only logged; the method then returns whatever deviceAddress
                // holds, possibly null.
                Log.error(TAG, "Can't find local address", e);
            }
        }
        return deviceAddress;
    }


    //Wifi will not support this right now
    @Override
    public String getLocalTransportConnInfo(e transport)
            throws f {
        throw new f("Operation not yet implemented");
    }


    @Override
    //no public key provider support yet.
    public TExternalCommunicationChannelFactory$SSLKeys getPublicKeys(e transport) {
        return null;
    }

    @Override
    //no route factory support yet.
    public Route getRouteFromConnectionMetadata(String connectionMetadata, e transport) {
        return null;
    }


    @Override
    public c getSecureServerTransport() throws f {
        // Reset first so that if opening the server socket throws, the route cannot publish a
        // stale port.
        secureServerSocketPort = -1;
        b serverSocket = TransportUtil.getTCPServerSocket(0, 0, null,
                this.serverPasswordProvider);
        // The bound port is read back from the created socket, and getLocalConnInfo publishes it
        // as the secure port.
        secureServerSocketPort = serverSocket.b().getLocalPort();
        return serverSocket;
    }

    @Override
    public e getSecureTransport(TransportOptions options)
            throws f {
        // A missing options object or a missing target route is rejected before any socket is
        // built.
        if (options == null || options.getConnInfo() == null) {
            throw new f("No transport options specified");
        }
        return getSocket(options.getConnInfo(), options.getConnectTimeout(),
                options.getReadTimeout(), options.getConnInfo().getSecurePort());
    }


    @Override
    public c getServerTransport() throws f {
        serverSocketPort = -1;
        b serverSocket = TransportUtil.getTCPServerSocket(0);
        // This value becomes the route's unsecure port in getLocalConnInfo.
        serverSocketPort = serverSocket.b().getLocalPort();
        return serverSocket;
    }


    @Override
    public e getTransport(TransportOptions options)
            throws f {
        if (options == null || options.getConnInfo() == null) {
            throw new f("No transport options specified");
        }
        // Same path as getSecureTransport, but it connects to the route's unsecure port.
        return getSocket(options.getConnInfo(), options.getConnectTimeout(),
                options.getReadTimeout(), options.getConnInfo().getUnsecurePort());
    }


    @Override
    public TransportFeatures getTransportFeatures() {
        // Created lazily on first use with PRIORITY 2; later calls return the same instance.
        if (mFeatures == null) {
            mFeatures = new TransportFeatures();
            mFeatures.setPriority(PRIORITY);
        }
        return mFeatures;
    }

    @Override
    public void initialize(Object context, PasswordProvider serverPasswordProvider)
            throws InstantiationException {
        // The context argument must be an Android Context; anything else fails on this cast.
        mManager = new WifiDirectConnectionManager((Context) context);
        mManager.addListener(this);
        connectedListeners = new ArrayList();
        this.serverPasswordProvider = serverPasswordProvider;
    }

	//Whether the interface is available during sleep.
    @Override
    public boolean isAvailableOnSleep() {
        return false;
    }

    //Whether the interface is available if it is ready
    @Override
    public boolean isChannelReady() {
        return false;
    }

    //Whether the interface is discoverable.
    @Override
    public boolean isDiscoverable() {
        return true;
    }

	//Method to invoke when network is connected, starts the socket factory
    @Override
    public void onNetworkConnected() {
        // A network connect or disconnect maps straight onto start or stop.
        start();
    }

    //Method to invoke when network is disconnected.

    @Override
    public void onNetworkDisconnected() {
        stop();
    }

    //route class factory not supported.
    @Override
    public Route parseRoute(String route) throws f {
        throw new f("Operation not yet implemented");
    }

  //Nothing to do here
    /*
     * (non-Javadoc)
     *
     * @see
     * com.amazon.whisperlink.port.android.transport.WFDListener#peersAvailable
     * (android.net.wifi.p2p.WifiP2pDeviceList)
     */
    @Override
    public void peersAvailable(WifiP2pDeviceList peers) {

    }

    public synchronized void removeConnectedListenner(TWFDSocketFactory$ConnListener lstnr) {
        connectedListeners.remove(lstnr);
    }

    @Override
    public synchronized void setEnabled(boolean discover) {
        // This holds the factory lock while start or stop takes the manager lock.
        if (discover) {
            start();
        } else {
            stop();
        }
    }

    @Override
    public void start() {
        synchronized(mManager) {
            // The flag keeps start from calling mManager.start again until stop has run.
            if (!mSocketFactoryStarted) {
                mManager.start();
                mSocketFactoryStarted = true;
            }
        }
    }


    @Override
    public void stop() {
        synchronized(mManager) {
            // mManager.stop is called even when the factory was never started.
            mManager.stop();
            mSocketFactoryStarted = false;
        }
    }

    //Only the p2p0 interface is supported.
    @Override
    public boolean supportInterface(String name) {
        // The match ignores case and rejects null or empty names, so "P2P0" matches but "p2p-p2p0"
        // does not.
        return (StringUtil.isEmpty(name)) ? false : name
                .equalsIgnoreCase(P2P0_INTERFACE);
    }
}
