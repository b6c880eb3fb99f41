/* Stand-in for the missing WhisperLink core interface DescriptionProvider: what explorers report found and lost devices to. */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;

public interface DescriptionProvider {
	DiscoveryStore getDiscoveryStore();

	/** A service was found on a device. */
	void serviceFound(Explorer explorer, Description service, Device device);

	void deviceLost(Explorer explorer, Device device);

	/** The explorer's search gives no more results. */
	void searchComplete(Explorer explorer);
}
