// Stand-in for Connect SDK (not served by any registry). Renderers are devices and are not rebuilt
// here: discovery finds the renderers that the system property "connectsdk.renderers" declares,
// entries separated by ';', each "Friendly name|service name|ip address" (service name defaults to
// DLNA, address to 127.0.0.1), e.g. "Living room TV|DLNA;Bedroom|Roku". start() reads the property
// (again on every call): declared renderers not yet known are added, those no longer declared are
// removed, and the listeners hear of each change on the main thread.
package com.connectsdk.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.connectsdk.device.ConnectableDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DiscoveryManager
{
	public static final String RENDERERS_PROPERTY = "connectsdk.renderers";

	public enum PairingLevel
	{
		OFF, ON
	}

	private static DiscoveryManager instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, ConnectableDevice> devices = new LinkedHashMap<String, ConnectableDevice>();
	private final List<DiscoveryManagerListener> listeners = new ArrayList<DiscoveryManagerListener>();
	private boolean typesRegistered;

	public static synchronized void init(Context context)
	{
		instance = new DiscoveryManager();
	}

	public static synchronized DiscoveryManager getInstance()
	{
		if(instance == null)
			throw new IllegalStateException("Call DiscoveryManager.init(Context) first");
		return instance;
	}

	public void registerDefaultDeviceTypes()
	{
		typesRegistered = true;
	}

	public void setPairingLevel(PairingLevel pairingLevel)
	{
	}

	public synchronized void addListener(DiscoveryManagerListener listener)
	{
		if(!listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void removeListener(DiscoveryManagerListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * The known renderers by id, in the order they were declared.
	 */
	public synchronized Map<String, ConnectableDevice> getCompatibleDevices()
	{
		return new LinkedHashMap<String, ConnectableDevice>(devices);
	}

	/**
	 * Scans: without registered device types nothing is found.
	 */
	public synchronized void start()
	{
		Map<String, ConnectableDevice> found = new LinkedHashMap<String, ConnectableDevice>();
		String declared = typesRegistered ? System.getProperty(RENDERERS_PROPERTY, "") : "";
		for(String entry : declared.split(";"))
		{
			if(entry.trim().length() == 0)
				continue;
			String[] parts = entry.split("\\|");
			String name = parts[0].trim();
			String service = parts.length > 1 && parts[1].trim().length() > 0 ? parts[1].trim() : "DLNA";
			String address = parts.length > 2 && parts[2].trim().length() > 0 ? parts[2].trim() : "127.0.0.1";
			String id = service + ":" + name;
			ConnectableDevice device = devices.get(id);
			found.put(id, device != null ? device : new ConnectableDevice(id, name, address, service));
		}
		for(ConnectableDevice device : new ArrayList<ConnectableDevice>(devices.values()))
			if(!found.containsKey(device.getId()))
			{
				devices.remove(device.getId());
				device.disconnect();
				notifyListeners(device, false);
			}
		for(ConnectableDevice device : found.values())
			if(!devices.containsKey(device.getId()))
			{
				devices.put(device.getId(), device);
				notifyListeners(device, true);
			}
	}

	private void notifyListeners(final ConnectableDevice device, final boolean added)
	{
		final List<DiscoveryManagerListener> targets = new ArrayList<DiscoveryManagerListener>(listeners);
		handler.post(new Runnable()
		{
			public void run()
			{
				for(DiscoveryManagerListener l : targets)
				{
					if(added)
						l.onDeviceAdded(DiscoveryManager.this, device);
					else
						l.onDeviceRemoved(DiscoveryManager.this, device);
				}
			}
		});
	}
}
