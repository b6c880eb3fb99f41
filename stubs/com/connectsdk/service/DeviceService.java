// Stand-in for Connect SDK (not served by any registry): the media service of a declared renderer
// (see DiscoveryManager). It takes the media the app sends and keeps the renderer's play state,
// position, duration and volume from the app's commands; the position runs on while playing, and
// the item finishes when it reaches the duration (read from the media when it can be read).
// Answers go to the listeners on the main thread.
package com.connectsdk.service;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceService implements MediaPlayer, MediaControl, VolumeControl
{
	public enum PairingType
	{
		NONE, FIRST_SCREEN, PIN_CODE
	}

	private final String serviceName;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<PlayStateListener> subscribers = new ArrayList<PlayStateListener>();
	private final Runnable endCheck = new Runnable()
	{
		public void run()
		{
			checkFinished();
		}
	};

	private boolean connected;
	private LaunchSession session;
	private String mediaUrl;
	private PlayStateStatus state = PlayStateStatus.Idle;
	private long position;
	private long startedAt;
	private long duration;
	/**
	 * The volume starts at a fixed 0.5 and changes only through setVolume, where the library reads
	 * the renderer's own volume.
	 */
	private float volume = 0.5f;

	public DeviceService(String serviceName)
	{
		this.serviceName = serviceName;
	}

	public String getServiceName()
	{
		return serviceName;
	}

	public synchronized String getMediaUrl()
	{
		return mediaUrl;
	}

	public synchronized boolean isConnected()
	{
		return connected;
	}

	/**
	 * Disconnecting unloads the media and drops the play-state subscriptions.
	 */
	public synchronized void setConnected(boolean connected)
	{
		this.connected = connected;
		if(connected)
			return;
		handler.removeCallbacks(endCheck);
		session = null;
		mediaUrl = null;
		state = PlayStateStatus.Idle;
		position = 0;
		duration = 0;
		subscribers.clear();
	}

	private long currentPosition()
	{
		if(state == PlayStateStatus.Playing)
			return Math.min(position + SystemClock.uptimeMillis() - startedAt, duration > 0 ? duration : Long.MAX_VALUE);
		return position;
	}

	private void setState(PlayStateStatus newState)
	{
		position = currentPosition();
		startedAt = SystemClock.uptimeMillis();
		handler.removeCallbacks(endCheck);
		if(newState == PlayStateStatus.Playing && duration > 0)
			handler.postDelayed(endCheck, duration - position);
		if(newState == state)
			return;
		state = newState;
		for(PlayStateListener l : subscribers)
			answer(l, newState);
	}

	private synchronized void checkFinished()
	{
		if(state == PlayStateStatus.Playing && duration > 0 && currentPosition() >= duration)
		{
			position = duration;
			setState(PlayStateStatus.Finished);
		}
	}

	private void answer(final ResponseListener<Object> listener, final Object value)
	{
		if(listener != null)
			handler.post(new Runnable()
			{
				public void run()
				{
					listener.onSuccess(value);
				}
			});
	}

	private void fail(final ResponseListener<Object> listener, int code, String message)
	{
		final ServiceCommandError error = new ServiceCommandError(code, message);
		if(listener != null)
			handler.post(new Runnable()
			{
				public void run()
				{
					listener.onError(error);
				}
			});
	}

	/**
	 * Checks a command: the device must be connected and, unless loadOnly, media must be loaded.
	 */
	private boolean ready(ResponseListener<Object> listener, boolean needsMedia)
	{
		// The error codes 503, 4, 1 and 400 are chosen by this stub, where the library's errors
		// carry what the renderer or its connection reports.
		if(!connected)
		{
			fail(listener, 503, "renderer not connected");
			return false;
		}
		if(needsMedia && mediaUrl == null)
		{
			fail(listener, 4, "no media loaded");
			return false;
		}
		return true;
	}

	private static long readDuration(String url)
	{
		// When the media cannot be read the length stays 0, so the item never finishes by itself,
		// where the library takes the duration from the renderer.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			retriever.setDataSource(url, new HashMap<String, String>());
			String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return value == null ? 0 : Long.parseLong(value);
		}
		catch(Exception e)
		{
			return 0;
		}
		finally
		{
			try
			{
				retriever.release();
			}
			catch(Exception ignored)
			{
			}
		}
	}

	private synchronized void load(String url, long length, LaunchListener listener)
	{
		handler.removeCallbacks(endCheck);
		session = new LaunchSession(this);
		mediaUrl = url;
		duration = length;
		position = 0;
		startedAt = SystemClock.uptimeMillis();
		answer(listener, new MediaLaunchObject(session, this));
		setState(PlayStateStatus.Playing);
	}

	/**
	 * mimeType, title, description, iconSrc and shouldLoop are ignored here, where the library
	 * passes them to the renderer with the media.
	 */
	@Override
	public void playMedia(final String url, final String mimeType, String title, String description, String iconSrc, boolean shouldLoop, final LaunchListener listener)
	{
		if(!ready(listener, false))
			return;
		if(url == null || !(url.startsWith("http://") || url.startsWith("https://")))
		{
			fail(listener, 1, "renderer cannot fetch " + url);
			return;
		}
		// A renderer fetches the media itself; its length is read off the calling thread.
		new Thread()
		{
			public void run()
			{
				load(url, readDuration(url), listener);
			}
		}.start();
	}

	@Override
	public synchronized void displayImage(MediaInfo mediaInfo, LaunchListener listener)
	{
		if(!ready(listener, false))
			return;
		if(mediaInfo.getUrl() == null || !mediaInfo.getUrl().startsWith("http"))
		{
			fail(listener, 1, "renderer cannot fetch " + mediaInfo.getUrl());
			return;
		}
		load(mediaInfo.getUrl(), 0, listener);
	}

	public synchronized void closeMedia(LaunchSession launchSession, ResponseListener<Object> listener)
	{
		if(launchSession == session && session != null)
		{
			setState(PlayStateStatus.Idle);
			session = null;
			mediaUrl = null;
			position = 0;
			duration = 0;
		}
		answer(listener, null);
	}

	@Override
	public synchronized void play(ResponseListener<Object> listener)
	{
		if(!ready(listener, true))
			return;
		if(state == PlayStateStatus.Finished)
			position = 0;
		setState(PlayStateStatus.Playing);
		answer(listener, null);
	}

	@Override
	public synchronized void pause(ResponseListener<Object> listener)
	{
		if(!ready(listener, true))
			return;
		if(state == PlayStateStatus.Playing)
			setState(PlayStateStatus.Paused);
		answer(listener, null);
	}

	@Override
	public synchronized void stop(ResponseListener<Object> listener)
	{
		if(!ready(listener, false))
			return;
		setState(PlayStateStatus.Idle);
		position = 0;
		answer(listener, null);
	}

	@Override
	public synchronized void seek(long newPosition, ResponseListener<Object> listener)
	{
		if(!ready(listener, true))
			return;
		if(newPosition < 0 || (duration > 0 && newPosition > duration))
		{
			fail(listener, 400, "seek position out of range: " + newPosition);
			return;
		}
		position = newPosition;
		startedAt = SystemClock.uptimeMillis();
		if(state == PlayStateStatus.Finished)
			state = PlayStateStatus.Paused;
		if(state == PlayStateStatus.Playing)
			setState(PlayStateStatus.Playing);
		answer(listener, null);
	}

	@Override
	public synchronized void getPosition(PositionListener listener)
	{
		if(!ready(listener, false))
			return;
		checkFinished();
		answer(listener, Long.valueOf(currentPosition()));
	}

	@Override
	public synchronized void getDuration(DurationListener listener)
	{
		if(!ready(listener, false))
			return;
		answer(listener, Long.valueOf(duration));
	}

	@Override
	public synchronized void subscribePlayState(PlayStateListener listener)
	{
		if(!ready(listener, false))
			return;
		if(!subscribers.contains(listener))
			subscribers.add(listener);
		answer(listener, state);
	}

	@Override
	public synchronized void setVolume(float newVolume, ResponseListener<Object> listener)
	{
		if(!ready(listener, false))
			return;
		if(newVolume < 0f || newVolume > 1f)
		{
			fail(listener, 400, "volume out of range: " + newVolume);
			return;
		}
		volume = newVolume;
		answer(listener, null);
	}

	@Override
	public synchronized void getVolume(VolumeListener listener)
	{
		if(!ready(listener, false))
			return;
		answer(listener, Float.valueOf(volume));
	}
}
