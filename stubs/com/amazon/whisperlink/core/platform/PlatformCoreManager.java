/* Stand-in for the missing WhisperLink core class PlatformCoreManager: the platform of one device (its app id, local device, registrar, external channels and features). */
package com.amazon.whisperlink.core.platform;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.amazon.whisperlink.internal.RegistrarService;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;

public class PlatformCoreManager extends PlatformManager {
	private final String appId;
	private final Device localDevice;
	private final RegistrarService registrar;
	private final Map<String, TExternalCommunicationChannelFactory> externalChannels = new ConcurrentHashMap<String, TExternalCommunicationChannelFactory>();

	public PlatformCoreManager(String appId, Device localDevice) {
		this.appId = appId;
		this.localDevice = localDevice;
		this.registrar = new RegistrarService(this);
	}

	public static PlatformCoreManager getPlatform() {
		return (PlatformCoreManager) PlatformManager.getPlatformManager();
	}

	public static PlatformCoreManager getPlatformManager() {
		return getPlatform();
	}

	public String getAppId() {
		return appId;
	}

	public Device getLocalDevice() {
		return localDevice;
	}

	public RegistrarService getRegistrar() {
		return registrar;
	}

	public void addExternalChannel(TExternalCommunicationChannelFactory factory) {
		externalChannels.put(factory.getCommunicationChannelId(), factory);
	}

	public TExternalCommunicationChannelFactory getExternalChannel(String channelId) {
		return externalChannels.get(channelId);
	}
}
