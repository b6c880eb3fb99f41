// Stand-in for Connect SDK (not served by any registry): the capability that sets a renderer's volume
// (0.0 to 1.0).
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

public interface VolumeControl
{
	void setVolume(float volume, ResponseListener<Object> listener);

	void getVolume(VolumeListener listener);

	interface VolumeListener extends ResponseListener<Object>
	{
	}
}
