package com.amazon.whisperlink.core.android.explorers;

import android.net.wifi.p2p.WifiP2pDevice;

import com.amazon.whisperlink.android.util.RouteUtil;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.TaskExecutor$Task;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns one WhisperLink TXT record (n, u, t, a, v, as AndroidWifiP2pExplorer advertises them)
 * into a found service on a device reached over "wfd", and reports it to the provider.
 */
class AndroidWifiP2pExplorer$2$1 extends TaskExecutor$Task
{
    private final AndroidWifiP2pExplorer$2 listener;
    private final String fullDomain;
    private final WifiP2pDevice p2pDevice;
    private final Map txtRecord;

    AndroidWifiP2pExplorer$2$1(AndroidWifiP2pExplorer$2 listener, String fullDomain, WifiP2pDevice p2pDevice, Map txtRecord) {
        this.listener = listener;
        this.fullDomain = fullDomain;
        this.p2pDevice = p2pDevice;
        this.txtRecord = txtRecord;
    }

    @Override
    protected void doRun() {
        AndroidWifiP2pExplorer explorer = this.listener.explorer;
        String uuid = (String) this.txtRecord.get("u");
        int typeAt = this.fullDomain.indexOf("._amzn-wplay._tcp");
        if (StringUtil.isEmpty(uuid) || typeAt <= 0 || WhisperLinkUtil.isLocalDevice(uuid)) {
            Log.debug("AndroidWifiP2pExplorer", "ignoring record of " + this.fullDomain);
            return;
        }
        Device device = new Device();
        device.uuid = uuid;
        device.friendlyName = (String) this.txtRecord.get("n");
        device.deviceType = parseInt(this.txtRecord.get("t"));
        device.routes = new HashMap();
        device.routes.put("wfd", RouteUtil.createRouteWithMacAddr(this.p2pDevice.deviceAddress));
        Description service = new Description();
        service.sid = this.fullDomain.substring(0, typeAt);
        service.accessLevel = parseInt(this.txtRecord.get("a"));
        service.setVersion((short) parseInt(this.txtRecord.get("v")));
        synchronized (explorer.discoveredMacAddrs) {
            explorer.discoveredMacAddrs.add(this.p2pDevice.deviceAddress);
        }
        explorer.provider.serviceFound(explorer, service, device);
    }

    private static int parseInt(Object value) {
        try {
            return Integer.parseInt((String) value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
