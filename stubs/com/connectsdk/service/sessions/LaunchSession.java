// Stand-in for Connect SDK (not served by any registry): a media session launched on a renderer;
// closing it unloads the media from the renderer.
package com.connectsdk.service.sessions;

import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.listeners.ResponseListener;

public class LaunchSession
{
	private final DeviceService service;

	public LaunchSession(DeviceService service)
	{
		this.service = service;
	}

	public void close(ResponseListener<Object> listener)
	{
		service.closeMedia(this, listener);
	}
}
