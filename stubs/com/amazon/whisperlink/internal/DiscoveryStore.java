/* Stand-in for the missing WhisperLink core interface DiscoveryStore: the local services to announce. */
package com.amazon.whisperlink.internal;

import java.util.List;

import com.amazon.whisperlink.service.Description;

public interface DiscoveryStore {
	List<Description> getPublicServicesOnLocalDevice();

	/** A hash that changes whenever the set of local services changes. */
	String getLocalSnapshotHash();

	/** Remembers the local services under the current snapshot hash. */
	void addSelfToHashServiceMap();
}
