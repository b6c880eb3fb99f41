package com.welvozo.util;

import android.content.Context;
import android.content.Intent;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.sessions.LaunchSession;
import com.welvozo.nas.RemoteControlService;

/**
 * The broadcast actions of the app, and the controller of one TV renderer: it connects to the
 * device, keeps the capabilities, launch session, media type and volume level of the connection,
 * and tells the app of connection changes by broadcasts. RendererManager keeps the current one.
 */
public class BroadcastActions
{
	public static final String ACTION_CONNECTION_RESULT = "com.welvozo.nas.renderer.connectionresult";
	public static final String ACTION_CONNECTED = "com.welvozo.nas.renderer.connected";
	public static final String ACTION_REMOTE_CONNECTED = ACTION_CONNECTED;
	public static final String ACTION_RENDERER_CHANGED = ACTION_CONNECTED;
	public static final String ACTION_DISCONNECTED = "com.welvozo.nas.renderer.disconnected";
	public static final String DISCONNECT_ACTION = ACTION_DISCONNECTED;
	public static final String MANUAL_DISCONNECT_ACTION = ACTION_DISCONNECTED;
	public static final String ACTION_REMOTE_DISCONNECTED = ACTION_DISCONNECTED;
	public static final String ACTION_RENDERER_LOST = ACTION_DISCONNECTED;
	public static final String ACTION_REMOTE_STOPPED = "com.welvozo.nas.renderer.stopped";
	public static final String ACTION_STATE_CHANGED = "com.welvozo.nas.renderer.statechanged";
	public static final String ACTION_REFRESH = "com.welvozo.nas.refresh";
	public static final String REFRESH_ACTION = "com.welvozo.nas.refreshlist";
	public static final String ACTION_SYNC = "com.welvozo.nas.photosync";
	public static final String TRANSFER_COMPLETED = "com.welvozo.nas.transfercompleted";
	public static final String ACTION_MEDIA_CHANGED = "com.welvozo.nas.mediachanged";
	public static final String ACTION_UPDATE = "com.welvozo.nas.update";

	/** Set when a renderer was lost, not disconnected by the user; the player screens show it once. */
	public static boolean deviceDisconnected = false;
	/** Asks RemoteControlService to stop a Roku before its next launch. */
	public static boolean stopRequested = false;

	ConnectableDevice device;
	ConnectableDeviceListener listener;
	Context context;
	boolean disconnectedManually = false;
	boolean wasScreenOff = false;

	private LaunchSession launchSession;
	private MediaPlayer mediaPlayer;
	private MediaControl mediaControl;
	private VolumeControl volumeControl;
	private MediaControl.PlayStateStatus playbackState;
	private MediaType3 mediaType = MediaType3.NotPlaying;
	private int volume;

	public BroadcastActions(ConnectableDevice device, Context context, RemoteControlService service)
	{
		this.device = device;
		this.context = context;
		this.listener = new RemotePlayerListener(this);
	}

	/**
	 * Not sticky: a screen opened later reads the connection from RendererManager instead.
	 */
	void send(String action)
	{
		context.sendBroadcast(new Intent(action));
	}

	/**
	 * Connects to the device and makes this the current controller.
	 */
	public void connect()
	{
		device.addListener(listener);
		device.connect();
		mediaPlayer = device.getCapability(MediaPlayer.class);
		mediaControl = device.getCapability(MediaControl.class);
		volumeControl = device.getCapability(VolumeControl.class);
		RendererManager.getInstance().addController(this);
		RendererManager.getInstance().setCurrentController(this);
		send(ACTION_CONNECTION_RESULT);
		send(ACTION_CONNECTED);
	}

	/**
	 * Disconnects on the user's behalf; RemotePlayerListener finishes the job when the device
	 * reports it.
	 */
	public void disconnect()
	{
		disconnectedManually = true;
		if(RendererManager.getInstance().getCurrentController() == this)
			RendererManager.getInstance().setCurrentController(null);
		device.disconnect();
	}

	public void stop()
	{
		if(mediaControl != null)
			mediaControl.stop(new StopResponseListener(this));
	}

	/**
	 * Records what the renderer plays now and tells the screens.
	 */
	public void setPlayState(MediaType3 type)
	{
		mediaType = type;
		send(ACTION_STATE_CHANGED);
	}

	/**
	 * Records what the renderer plays after its playlist changed, without telling the screens.
	 */
	public void refresh(MediaType3 type)
	{
		mediaType = type;
	}

	public void notifyStopped()
	{
		send(ACTION_REMOTE_STOPPED);
	}

	public ConnectableDevice getDevice()
	{
		return device;
	}

	public String getId()
	{
		return device.getId();
	}

	public String getFriendlyName()
	{
		return device.getFriendlyName();
	}

	public String getServiceName()
	{
		return device.getConnectedServiceNames();
	}

	public MediaType3 getMediaType()
	{
		return mediaType;
	}

	public void setMediaType(MediaType3 type)
	{
		mediaType = type;
	}

	public LaunchSession getLaunchSession()
	{
		return launchSession;
	}

	public void setLaunchSession(LaunchSession launchSession)
	{
		this.launchSession = launchSession;
	}

	public MediaPlayer getMediaPlayer()
	{
		return mediaPlayer;
	}

	public void setMediaPlayer(MediaPlayer mediaPlayer)
	{
		this.mediaPlayer = mediaPlayer;
	}

	public MediaControl getMediaControl()
	{
		return mediaControl;
	}

	public void setMediaControl(MediaControl mediaControl)
	{
		this.mediaControl = mediaControl;
	}

	public VolumeControl getVolumeControl()
	{
		return volumeControl;
	}

	public void setVolumeControl(VolumeControl volumeControl)
	{
		this.volumeControl = volumeControl;
	}

	public MediaControl.PlayStateStatus getPlaybackState()
	{
		return playbackState;
	}

	public void setPlaybackState(MediaControl.PlayStateStatus playbackState)
	{
		this.playbackState = playbackState;
	}

	/** The volume level last set, in steps of the phone's music stream. */
	public int getVolume()
	{
		return volume;
	}

	public void setVolume(int volume)
	{
		this.volume = volume;
	}
}
