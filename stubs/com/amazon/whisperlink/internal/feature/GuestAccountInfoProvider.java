/* Stand-in for the missing WhisperLink core feature GuestAccountInfoProvider: the host's guest policy and manual approvals. */
package com.amazon.whisperlink.internal.feature;

import com.amazon.whisperlink.service.Device;

public interface GuestAccountInfoProvider {
	/** Whether the device reached us over a private channel. */
	boolean connectedPrivately(String channel, Device device);

	boolean hasGuestPrivileges(Device device);

	/** Queues a request for the user to approve the device. */
	void addNewRequest(Device device);

	/** Waits up to timeout ms for the user to approve the device. */
	boolean listenForRequest(Device device, long timeout);
}
