package com.welvozo.util;

import android.content.Context;
import android.content.Intent;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows renderer discovery: each change puts the renderers found into RendererManager, led by a
 * null entry for the phone itself, and announces them by a sticky ACTION_DEVICES_UPDATED broadcast.
 * Creating one announces the current list at once and replaces the one made before.
 */
public class ConnectionEvents implements DiscoveryManagerListener
{
	public static final String ACTION_DEVICES_UPDATED = "com.welvozo.nas.renderer.devicesupdated";

	private static ConnectionEvents current;

	private final Context context;

	public ConnectionEvents(Context context)
	{
		this.context = context.getApplicationContext();
		if(current != null)
			DiscoveryManager.getInstance().removeListener(current);
		current = this;
		DiscoveryManager.getInstance().addListener(this);
		publish(DiscoveryManager.getInstance());
	}

	private void publish(DiscoveryManager manager)
	{
		List devices = new ArrayList();
		devices.addAll(manager.getCompatibleDevices().values());
		if(devices.size() > 0)
			devices.add(0, null);
		RendererManager.getInstance().setDevices(devices);
		context.sendStickyBroadcast(new Intent(ACTION_DEVICES_UPDATED));
	}

	@Override
	public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device)
	{
		publish(manager);
	}

	@Override
	public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device)
	{
		publish(manager);
	}
}
