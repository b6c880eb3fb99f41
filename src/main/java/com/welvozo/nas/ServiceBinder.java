package com.welvozo.nas;

import android.os.Binder;

/**
 * Binder of RemoteControlService for clients in the same process.
 */
public class ServiceBinder extends Binder
{
	private final RemoteControlService service;

	ServiceBinder(RemoteControlService service)
	{
		this.service = service;
	}

	public RemoteControlService getService()
	{
		return service;
	}
}
