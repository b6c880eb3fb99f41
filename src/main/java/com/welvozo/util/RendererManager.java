/*
 * Process-wide registry of renderer devices and controllers, reached through a lazily created
 * singleton. The device list object is created once and refilled in place by setDevices, so lists
 * obtained from getDevices see later updates. The current controller is whatever was set last and
 * may be null.
 */
package com.welvozo.util;

import java.util.ArrayList;
import java.util.List;

public class RendererManager
{
	private List devices;
	private List controllers;
	private BroadcastActions currentController;
	private static RendererManager instance = null;
	
	public static RendererManager getInstance()
	{
		if(instance == null)
			instance = new RendererManager();
		
		return instance;
	}
	
	public RendererManager()
	{
		this.devices = new ArrayList();
		this.controllers = new ArrayList();
	}
	
	public void addController(BroadcastActions controller)
	{
		if(controller != null)
			controllers.add(controller);
	}
	
	/**
	 * A null argument leaves the current devices untouched.
	 */
	public void setDevices(List devices)
	{
		if(devices != null)
		{
			if(this.devices != null)
			{
				this.devices.clear();
				this.devices.addAll(devices);
			}
		}
	}
	
	public List getDevices()
	{
		return this.devices;
	}
	
	public void setCurrentController(BroadcastActions controller)
	{
		currentController = controller;
	}
	
	public List getControllers()
	{
		return this.controllers;
	}
	
	public void clearControllers()
	{
		if(this.controllers != null)
		{
			if(this.controllers.size() > 0)
				this.controllers.clear();
		}
	}
	
	public BroadcastActions getCurrentController()
	{
		return currentController;
	}
}
