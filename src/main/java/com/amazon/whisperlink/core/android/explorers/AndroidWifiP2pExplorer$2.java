/*
 * Receives DNS-SD TXT records found during Wi-Fi Direct service discovery and hands those of the
 * whisperlink service type to the owning explorer's executor, so each record is handled as a task
 * away from the framework callback.
 */
package com.amazon.whisperlink.core.android.explorers;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import com.amazon.whisperlink.util.Log;

import java.util.Map;

class AndroidWifiP2pExplorer$2 implements WifiP2pManager.DnsSdTxtRecordListener
{
    final AndroidWifiP2pExplorer explorer;
    
    AndroidWifiP2pExplorer$2(final AndroidWifiP2pExplorer androidWifiP2pExplorer) {
        this.explorer = androidWifiP2pExplorer;
    }
    
    public void onDnsSdTxtRecordAvailable(final String s, final Map map, final WifiP2pDevice wifiP2pDevice) {
        Log.debug("AndroidWifiP2pExplorer", "full domain=" + s + ", record=" + map.values() + ", device=" + wifiP2pDevice.deviceAddress);
        // Records of any other service type are only logged and then dropped.
        if (s.contains("_amzn-wplay._tcp")) {
            this.explorer.executor.execute(new AndroidWifiP2pExplorer$2$1(this, s, wifiP2pDevice, map));
        }
    }
}
