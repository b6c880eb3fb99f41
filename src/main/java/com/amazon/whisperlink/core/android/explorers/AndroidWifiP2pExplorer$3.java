package com.amazon.whisperlink.core.android.explorers;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import com.amazon.whisperlink.util.Log;

/**
 * Service responses: a WhisperLink service on a peer marks the peer as discovered. The service
 * itself is reported from its TXT record (AndroidWifiP2pExplorer$2).
 */
class AndroidWifiP2pExplorer$3 implements WifiP2pManager.DnsSdServiceResponseListener
{
    private final AndroidWifiP2pExplorer explorer;

    AndroidWifiP2pExplorer$3(AndroidWifiP2pExplorer explorer) {
        this.explorer = explorer;
    }

    public void onDnsSdServiceAvailable(String instanceName, String registrationType, WifiP2pDevice srcDevice) {
        Log.debug("AndroidWifiP2pExplorer", "service=" + instanceName + ", type=" + registrationType + ", device=" + srcDevice.deviceAddress);
        if (registrationType.contains("_amzn-wplay._tcp")) {
            synchronized (this.explorer.discoveredMacAddrs) {
                this.explorer.discoveredMacAddrs.add(srcDevice.deviceAddress);
            }
        }
    }
}
