/*
 * Tracks Wi-Fi Direct (P2P) state and passes it on to registered listeners. handleBroadcast routes
 * P2P intents by action to handlers. These update the enabled, connected and discovery flags and
 * notify each listener in the set. Peer lists are fetched asynchronously: requestPeers posts a
 * task on a private HandlerThread, and the framework's reply arrives through peersAvailable.
 * initialize (run by the constructor) must come before start, which builds the thread, channel and
 * handler and registers the receiver; stop tears these down, and start can then run again.
 */
package com.amazon.whisperlink.port.android.transport;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.amazon.whisperlink.android.util.DeviceUtil;
import com.amazon.whisperlink.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

@TargetApi(17)
public class WifiDirectConnectionManager implements WifiP2pManager.ChannelListener {
    /**
     * Milliseconds to wait after P2P turns back on before asking for peers; handleStateChange uses
     * it only when discovery is not running.
     */
    private static final long DELAY_BEFORE_REQUEST_PEERS_AFTER_WIFI_ENABLED = 2000;
    private static final String TAG = "WifiDirectConnectionManager";
    private Context ctx;
    /**
     * Set from discovery-state broadcasts and cleared when P2P is disabled; it decides whether
     * re-enabling P2P schedules a delayed peer request.
     */
    private boolean discoveryStarted;
    /**
     * Created in start and nulled in stop; peer requests are posted here and run on handlerThread,
     * whose looper the P2P channel also uses.
     */
    private Handler handler;
    private HandlerThread handlerThread;
    private boolean isConnected;
    private boolean isEnabled;
    /**
     * Raw set of WFDListener objects; adding the same listener twice keeps a single entry, so it
     * is notified once per event.
     */
    private Set listeners;
    private WifiDirectConnectionManager$WFDBroadcastReceiver receiver;
    /**
     * Keeps start from building a second thread and channel; stop resets it so start can rebuild
     * them.
     */
    private boolean started;
    /**
     * Replaced by onChannelDisconnected when the framework drops the channel, so cached references
     * may go stale.
     */
    WifiP2pManager.Channel wifiP2pChannel;
    WifiP2pManager wifiP2pManager;

    /**
     * Needs API 17 or newer; older versions log and throw InstantiationException, and initialize
     * can also throw when no P2P service exists.
     */
    public WifiDirectConnectionManager(Context ctx) throws InstantiationException {
        if (Build.VERSION.SDK_INT >= 17) {
            initialize(ctx);
            return;
        }
        Log.debug(TAG, "Fail to create wifi direct connection manager");
        throw new InstantiationException("Unsupported API version:" + Build.VERSION.SDK_INT);
    }

    /**
     * Lists the five actions handleBroadcast dispatches on; an action left out here would never
     * reach its handler.
     */
    private IntentFilter buildWifiP2pIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.p2p.STATE_CHANGED");
        filter.addAction("android.net.wifi.p2p.PEERS_CHANGED");
        filter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
        filter.addAction("android.net.wifi.p2p.THIS_DEVICE_CHANGED");
        filter.addAction("android.net.wifi.p2p.DISCOVERY_STATE_CHANGE");
        return filter;
    }

    private void deviceUpdated(WifiP2pDevice device) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((WifiDirectConnectionManager$WFDListener) it.next()).deviceUpdated(device);
        }
    }

    /**
     * wps.setup 0 is push-button setup, and groupOwnerIntent 0 is the lowest value in the
     * framework's 0 to 15 range, so this side prefers not to become group owner.
     */
    public static WifiP2pConfig getConfig(String deviceAddr) {
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = deviceAddr;
        config.wps.setup = 0;
        config.groupOwnerIntent = 0;
        return config;
    }

    private void handleConnectionChange(Intent intent) {
        Log.debug(TAG, "connection changed");
        // The NetworkInfo extra may be absent; setConnected treats null as disconnected.
        setConnected((NetworkInfo) intent.getParcelableExtra("networkInfo"));
    }

    private void handleDeviceChange(Intent intent) {
        Log.debug(TAG, "this device changed");
        deviceUpdated((WifiP2pDevice) intent.getParcelableExtra("wifiP2pDevice"));
    }

    private void handleDiscoveryChange(Intent intent) {
        Log.debug(TAG, "discovery changed");
        // A missing extra defaults to 1, the stopped value; any value other than 1 or 2 leaves
        // discoveryStarted unchanged.
        int discovery = intent.getIntExtra("discoveryState", 1);
        if (discovery == 2) {
            Log.debug(TAG, "discovery started");
            this.discoveryStarted = true;
        } else if (discovery == 1) {
            Log.debug(TAG, "discovery stoppped");
            this.discoveryStarted = false;
        }
    }

    private void handlePeersChange(Intent intent) {
        Log.debug(TAG, "peer list changed");
        // The intent's payload is not used; the full list is requested again at once, with zero
        // delay.
        requestPeers(0);
    }

    private void handleStateChange(Intent intent) {
        // A missing extra defaults to 1, which is handled as disabled; every other value counts as
        // enabled.
        int discovery = intent.getIntExtra("wifi_p2p_state", 1);
        Log.debug(TAG, "wifi p2p state changed=" + discovery);
        // Example: a state of 2 while discoveryStarted is false calls setEnabled(true) and
        // schedules a peer request 2000 ms later.
        if (discovery == 1) {
            setEnabled(false);
            // Disabling also ends discovery, so the next enable always triggers the delayed peer
            // request.
            this.discoveryStarted = false;
            return;
        }
        setEnabled(true);
        if (!this.discoveryStarted) {
            Log.debug(TAG, "Wifi is back but we are not discovering.");
            requestPeers(DELAY_BEFORE_REQUEST_PEERS_AFTER_WIFI_ENABLED);
        }
    }

    /**
     * Synchronized itself because the framework calls it from the channel's looper thread, not
     * from within handleBroadcast.
     */
    final synchronized void peersAvailable(WifiP2pDeviceList peers) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((WifiDirectConnectionManager$WFDListener) it.next()).peersAvailable(peers);
        }
    }

    /**
     * Needs start to have created the handler; the framework's answer comes back asynchronously
     * through peersAvailable.
     */
    private void requestPeers(long delay) {
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Ask the framework for the current peer list and hand it to the listeners.
                wifiP2pManager.requestPeers(wifiP2pChannel, new WifiP2pManager.PeerListListener() {
                    @Override
                    public void onPeersAvailable(WifiP2pDeviceList peers) {
                        peersAvailable(peers);
                    }
                });
            }
        }, delay);
    }

    /**
     * Null or disconnected info reports (false, null); a live link reports true with the local
     * Wi-Fi Direct address from DeviceUtil. Listeners hear every call, even when the state is
     * unchanged.
     */
    private void setConnected(NetworkInfo netInfo) {
        String wfdGOIPAddress = null;
        if (netInfo == null || !netInfo.isConnected()) {
            Log.debug(TAG, "Set connected=false");
            this.isConnected = false;
        } else {
            Log.debug(TAG, "Set connected=" + netInfo.isConnected());
            this.isConnected = true;
            wfdGOIPAddress = DeviceUtil.getLocalWFDIPAddress();
        }
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((WifiDirectConnectionManager$WFDListener) it.next()).connected(this.isConnected, wfdGOIPAddress);
        }
    }

    /**
     * Listeners hear only real changes, so two enabled broadcasts in a row give one setEnabled
     * callback.
     */
    private void setEnabled(boolean enabled) {
        if (this.isEnabled != enabled) {
            this.isEnabled = enabled;
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((WifiDirectConnectionManager$WFDListener) it.next()).setEnabled(this.isEnabled);
            }
        }
    }

    public synchronized void addListener(WifiDirectConnectionManager$WFDListener listener) {
        this.listeners.add(listener);
    }

    public synchronized WifiP2pManager.Channel getChannel() {
        return this.wifiP2pChannel;
    }

    public synchronized WifiP2pManager getManager() {
        return this.wifiP2pManager;
    }

    /**
     * Reads manager and channel under one lock, so the pair matches even while
     * onChannelDisconnected swaps the channel.
     */
    public synchronized WifiDirectConnectionManager$WifiDirectPair getWifiDirectPair() {
        return new WifiDirectConnectionManager$WifiDirectPair(this.wifiP2pManager, this.wifiP2pChannel);
    }

    /**
     * Holding the lock keeps state updates and listener notifications from interleaving with the
     * getters and listener changes; unknown actions are ignored.
     */
    public synchronized void handleBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        Log.debug(TAG, "intent received=" + action);
        if ("android.net.wifi.p2p.STATE_CHANGED".equals(action)) {
            handleStateChange(intent);
        } else if ("android.net.wifi.p2p.PEERS_CHANGED".equals(action)) {
            handlePeersChange(intent);
        } else if ("android.net.wifi.p2p.CONNECTION_STATE_CHANGE".equals(action)) {
            handleConnectionChange(intent);
        } else if ("android.net.wifi.p2p.THIS_DEVICE_CHANGED".equals(action)) {
            handleDeviceChange(intent);
        } else if ("android.net.wifi.p2p.DISCOVERY_STATE_CHANGE".equals(action)) {
            handleDiscoveryChange(intent);
        }
    }

    /**
     * Creates neither thread nor channel, so start must follow before peers can be requested.
     */
    public synchronized void initialize(Context ctx) throws InstantiationException {
        this.ctx = ctx;
        this.wifiP2pManager = (WifiP2pManager) ctx.getSystemService("wifip2p");
        if (this.wifiP2pManager == null) {
            throw new InstantiationException("Fail to get wifi p2p service");
        }
        this.isEnabled = false;
        this.isConnected = false;
        this.listeners = new HashSet();
        this.receiver = new WifiDirectConnectionManager$WFDBroadcastReceiver(this);
    }

    public synchronized boolean isConnected() {
        return this.isConnected;
    }

    public synchronized boolean isDiscoveryStarted() {
        return this.discoveryStarted;
    }

    public synchronized boolean isEnabled() {
        return this.isEnabled;
    }

    /**
     * Rebuilds the channel on the same looper so framework callbacks keep arriving on the handler
     * thread.
     */
    public synchronized void onChannelDisconnected() {
        Log.info(TAG, "Wifi P2P Channel disconnected");
        this.wifiP2pChannel = this.wifiP2pManager.initialize(this.ctx, this.handlerThread.getLooper(), this);
    }

    public synchronized boolean removeListener(WifiDirectConnectionManager$WFDListener listener) {
        return this.listeners.remove(listener);
    }

    /**
     * getLooper is called only after the thread starts, and the receiver is registered last so
     * that incoming broadcasts find the channel and handler set.
     */
    public synchronized void start() {
        if (!this.started) {
            if (this.handlerThread != null) {
                this.handlerThread.quit();
            }
            this.handlerThread = new HandlerThread("WFD Connection Mgr Handler");
            this.handlerThread.start();
            this.wifiP2pChannel = this.wifiP2pManager.initialize(this.ctx, this.handlerThread.getLooper(), this);
            this.handler = new Handler(this.handlerThread.getLooper());
            this.ctx.registerReceiver(this.receiver, buildWifiP2pIntentFilter());
            this.started = true;
        }
    }

    /**
     * The receiver is unregistered before the thread is torn down; when not started, stop only
     * logs.
     */
    public synchronized void stop() {
        Log.info(TAG, "WifiDirectConnectionManager stop.");
        if (this.started) {
            this.ctx.unregisterReceiver(this.receiver);
            this.handlerThread.interrupt();
            this.handlerThread.quit();
            this.handlerThread = null;
            this.wifiP2pChannel = null;
            this.handler = null;
            this.started = false;
        }
    }
}
