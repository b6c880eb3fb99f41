// Stand-in for Connect SDK (not served by any registry): the capability that loads media on a renderer.
// The listeners take Object (the app implements them with onSuccess(Object)).
package com.connectsdk.service.capability;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.sessions.LaunchSession;

public interface MediaPlayer
{
	void playMedia(String url, String mimeType, String title, String description, String iconSrc, boolean shouldLoop, LaunchListener listener);

	void displayImage(MediaInfo mediaInfo, LaunchListener listener);

	interface LaunchListener extends ResponseListener<Object>
	{
	}

	class MediaLaunchObject
	{
		public LaunchSession launchSession;
		public MediaControl mediaControl;

		public MediaLaunchObject(LaunchSession launchSession, MediaControl mediaControl)
		{
			this.launchSession = launchSession;
			this.mediaControl = mediaControl;
		}
	}
}
