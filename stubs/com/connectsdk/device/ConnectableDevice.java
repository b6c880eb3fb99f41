// Stand-in for Connect SDK (not served by any registry): a renderer declared to DiscoveryManager.
// Connecting readies its one DeviceService, which offers the MediaPlayer, MediaControl and
// VolumeControl capabilities. Callbacks come on the main thread.
package com.connectsdk.device;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConnectableDevice
{
	/**
	 * hasCapability answers only from these three names, so MediaPlayer and VolumeControl
	 * capability names give false here, where Connect SDK asks the device's services.
	 */
	private static final List<String> CAPABILITIES = Arrays.asList(MediaControl.Position, MediaControl.Duration, MediaControl.Seek);

	private final String id;
	private final String friendlyName;
	private final String ipAddress;
	private final DeviceService service;
	private final List<ConnectableDeviceListener> listeners = new ArrayList<ConnectableDeviceListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ConnectableDevice(String id, String friendlyName, String ipAddress, String serviceName)
	{
		this.id = id;
		this.friendlyName = friendlyName;
		this.ipAddress = ipAddress;
		this.service = new DeviceService(serviceName);
	}

	public String getId()
	{
		return id;
	}

	public String getFriendlyName()
	{
		return friendlyName;
	}

	public String getIpAddress()
	{
		return ipAddress;
	}

	public String getConnectedServiceNames()
	{
		return service.getServiceName();
	}

	public boolean hasCapability(String capability)
	{
		return CAPABILITIES.contains(capability);
	}

	/**
	 * The service of this device when it offers the capability (MediaPlayer, MediaControl or
	 * VolumeControl), else null.
	 */
	public <T> T getCapability(Class<T> capability)
	{
		return capability.isInstance(service) ? capability.cast(service) : null;
	}

	public boolean isConnected()
	{
		return service.isConnected();
	}

	public void addListener(ConnectableDeviceListener listener)
	{
		if(!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(ConnectableDeviceListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Connecting always succeeds at once and announces onDeviceReady even when already connected,
	 * where Connect SDK connects each service and can report pairing or a failed connection
	 * instead.
	 */
	public void connect()
	{
		service.setConnected(true);
		final List<ConnectableDeviceListener> targets = new ArrayList<ConnectableDeviceListener>(listeners);
		handler.post(new Runnable()
		{
			public void run()
			{
				for(ConnectableDeviceListener l : targets)
					l.onDeviceReady(ConnectableDevice.this);
			}
		});
	}

	public void disconnect()
	{
		if(!isConnected())
			return;
		service.setConnected(false);
		final List<ConnectableDeviceListener> targets = new ArrayList<ConnectableDeviceListener>(listeners);
		handler.post(new Runnable()
		{
			public void run()
			{
				for(ConnectableDeviceListener l : targets)
					l.onDeviceDisconnected(ConnectableDevice.this);
			}
		});
	}
}
