// Stand-in for Connect SDK (not served by any registry): discovery callbacks.
package com.connectsdk.discovery;

import com.connectsdk.device.ConnectableDevice;

public interface DiscoveryManagerListener
{
	void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device);

	void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device);
}
