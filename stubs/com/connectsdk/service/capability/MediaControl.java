// Stand-in for Connect SDK (not served by any registry): the capability that controls the media a
// renderer plays. Positions and durations are in milliseconds. The listeners take Object (the app
// implements them with onSuccess(Object)).
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

public interface MediaControl
{
	String Seek = "MediaControl.Seek";
	String Duration = "MediaControl.Duration";
	String Position = "MediaControl.Position";

	void play(ResponseListener<Object> listener);

	void pause(ResponseListener<Object> listener);

	void stop(ResponseListener<Object> listener);

	void seek(long position, ResponseListener<Object> listener);

	void getPosition(PositionListener listener);

	void getDuration(DurationListener listener);

	void subscribePlayState(PlayStateListener listener);

	enum PlayStateStatus
	{
		Idle, Playing, Paused, Finished
	}

	interface PositionListener extends ResponseListener<Object>
	{
	}

	interface DurationListener extends ResponseListener<Object>
	{
	}

	interface PlayStateListener extends ResponseListener<Object>
	{
	}
}
