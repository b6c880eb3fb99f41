package com.amazon.whisperlink.core.android.explorers;

import com.amazon.whisperlink.core.android.explorers.util.AndroidMdnsUtil;
import com.amazon.whisperlink.internal.DescriptionProvider;
import com.amazon.whisperlink.jmdns.ServiceListener;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.net.Inet4Address;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;

/**
 * Handles what JmDNS finds: an added service is resolved, a resolved one is turned from its name
 * (AndroidMdnsUtil.compileAvahiServiceName) and TXT record into a service on a device reached over
 * "inet", the removal of a device's last service makes the device lost.
 */
public class JmdnsServiceListener implements ServiceListener {
    private static final String TAG = "JmdnsServiceListener";
    private final JmdnsExplorer explorer;
    private final JmdnsManager manager;
    private final DescriptionProvider provider;
    /** Found devices by service name. */
    private final Map<String, Device> discovered = new ConcurrentHashMap<String, Device>();

    public JmdnsServiceListener(JmdnsExplorer explorer, JmdnsManager manager, DescriptionProvider provider) {
        this.explorer = explorer;
        this.manager = manager;
        this.provider = provider;
    }

    public void clearDiscoveredCache() {
        this.discovered.clear();
    }

    @Override
    public void serviceAdded(ServiceEvent event) {
        Log.debug(TAG, "added: " + event.getName());
        this.manager.resolve(event.getType(), event.getName(), null);
    }

    @Override
    public void serviceRemoved(ServiceEvent event) {
        Device device = this.discovered.remove(event.getName());
        if (device != null && !hasServices(device.uuid)) {
            this.provider.deviceLost(this.explorer, device);
        }
    }

    /** Whether a service of the device with this uuid is still found. */
    private boolean hasServices(String uuid) {
        for (Device other : this.discovered.values()) {
            if (other.uuid.equals(uuid)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void serviceResolved(ServiceEvent event) {
        ServiceInfo info = event.getInfo();
        String[] parts = event.getName().split(AndroidMdnsUtil.NAME_SEPARATOR);
        Inet4Address[] addresses = info.getInet4Addresses();
        if (parts.length != 4 || addresses.length == 0 || WhisperLinkUtil.isLocalDevice(parts[1])) {
            Log.debug(TAG, "ignoring " + event.getName());
            return;
        }
        if (info.getPropertyString("n") == null) {
            // no name (yet): JmDNS calls this again when the TXT record arrives or is updated
            return;
        }
        Route route = new Route();
        route.setIpv4(addresses[0].getHostAddress());
        route.setUnsecurePort(info.getPort());
        if (info.getPropertyString("sp") != null) {
            route.setSecurePort(parseInt(info.getPropertyString("sp")));
        }
        Device device = new Device();
        device.uuid = parts[1];
        device.friendlyName = info.getPropertyString("n");
        device.deviceType = parseInt(info.getPropertyString("t"));
        device.routes = new HashMap<String, Route>();
        device.routes.put("inet", route);
        Description service = new Description();
        service.sid = parts[0];
        service.accessLevel = parseInt(info.getPropertyString("a"));
        service.setVersion((short) parseInt(info.getPropertyString("v")));
        this.discovered.put(event.getName(), device);
        this.provider.serviceFound(this.explorer, service, device);
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
