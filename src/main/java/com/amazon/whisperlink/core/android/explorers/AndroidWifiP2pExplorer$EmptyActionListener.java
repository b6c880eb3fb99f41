/*
 * Wi-Fi P2P action listener that just logs, at debug level, the success or failure message it was
 * built with; the explorer gives each asynchronous manager call its own pair of messages.
 */
package com.amazon.whisperlink.core.android.explorers;

import android.net.wifi.p2p.WifiP2pManager;

import com.amazon.whisperlink.util.Log;

// empty action listener with customized logging
public class AndroidWifiP2pExplorer$EmptyActionListener implements WifiP2pManager.ActionListener
{
    private final String failureLog;
    private final String successLog;
    
    public AndroidWifiP2pExplorer$EmptyActionListener(final String successLog, final String failureLog) {
        this.successLog = successLog;
        this.failureLog = failureLog;
    }
    
    @Override
    public void onFailure(final int errorCode) {
        // The framework's failure reason code is appended as a raw integer.
        Log.debug("AndroidWifiP2pExplorer", this.failureLog + ". Reason :" + errorCode);
    }
    
    @Override
    public void onSuccess() {
        Log.debug("AndroidWifiP2pExplorer", this.successLog);
    }
}
