/* Stand-in for the missing WhisperLink core class RegistrarService: the registry of local services (with their apps) and of devices the explorers found. */
package com.amazon.whisperlink.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;

import org.apache.a.i;

public class RegistrarService implements DescriptionProvider, DiscoveryStore {
	private final PlatformCoreManager platform;
	private final Map<String, Description> localServices = new ConcurrentHashMap<String, Description>();
	private final Map<String, String> appIds = new ConcurrentHashMap<String, String>();
	private final Map<String, Device> knownDevices = new ConcurrentHashMap<String, Device>();
	private final Map<String, Map<String, Description>> remoteServices = new ConcurrentHashMap<String, Map<String, Description>>();
	private final Map<String, List<Description>> hashServiceMap = new ConcurrentHashMap<String, List<Description>>();

	public RegistrarService(PlatformCoreManager platform) {
		this.platform = platform;
	}

	public void registerService(Description service, String appId) {
		localServices.put(service.sid, service);
		appIds.put(service.sid, appId);
	}

	public String getAppId(String sid) throws i {
		String appId = appIds.get(sid);
		if (appId == null) throw new i("No service " + sid);
		return appId;
	}

	/** The service sid on the filter's device, or null. */
	public Description getService(DescriptionFilter filter) {
		if (filter.device == null || filter.device.uuid.equals(platform.getLocalDevice().uuid))
			return localServices.get(filter.sid);
		Map<String, Description> services = remoteServices.get(filter.device.uuid);
		return services == null ? null : services.get(filter.sid);
	}

	/** Known devices, with the filter's service when one is given. */
	public List<Device> getKnownDevices(DescriptionFilter filter) throws i {
		List<Device> devices = new ArrayList<Device>();
		for (Device device : knownDevices.values()) {
			Map<String, Description> services = remoteServices.get(device.uuid);
			if (filter == null || (services != null && services.containsKey(filter.sid))) devices.add(device);
		}
		return devices;
	}

	public DiscoveryStore getDiscoveryStore() {
		return this;
	}

	public void serviceFound(Explorer explorer, Description service, Device device) {
		knownDevices.put(device.uuid, device);
		Map<String, Description> services = remoteServices.get(device.uuid);
		if (services == null) {
			services = new ConcurrentHashMap<String, Description>();
			remoteServices.put(device.uuid, services);
		}
		services.put(service.sid, service);
	}

	public void deviceLost(Explorer explorer, Device device) {
		knownDevices.remove(device.uuid);
		remoteServices.remove(device.uuid);
	}

	public void searchComplete(Explorer explorer) {
	}

	public List<Description> getPublicServicesOnLocalDevice() {
		List<Description> services = new ArrayList<Description>();
		for (Description service : localServices.values()) {
			if (service.accessLevel != AccessLevel.LOCAL.getValue()) services.add(service);
		}
		return services;
	}

	public String getLocalSnapshotHash() {
		int hash = 0;
		for (Description service : localServices.values()) hash += service.toString().hashCode();
		return Integer.toHexString(hash);
	}

	public void addSelfToHashServiceMap() {
		hashServiceMap.put(getLocalSnapshotHash(), new ArrayList<Description>(localServices.values()));
	}
}
