package com.welvozo.util;

/**
 * One NAS: a discovered box, a remembered entry or the result of a login. A failed login is a
 * NasDevice with an empty token and the error code. The MAC is the identity of the box (id,
 * device id). The address is what the user typed or discovery found; after a login it is the
 * base URL with its scheme. A single space as username or password means none is stored.
 */
public class NasDevice {

	private String name = "";
	private String address = "";
	private String model = "";
	private String mac = "";
	private String token = "";
	private String username = "";
	private String password = "";
	private String permission = "";
	private String errorCode = "";
	private boolean remembered = false;
	private boolean online = false;

	public NasDevice() {
	}

	public NasDevice(String errorCode) {
		this.errorCode = errorCode;
	}

	public NasDevice(String name, String address, String model, String mac, String token,
			boolean remembered, boolean isLocal, String permission) {
		this.name = name;
		this.address = address;
		this.model = model;
		this.mac = mac;
		this.token = token;
		this.remembered = remembered;
		this.permission = permission;
	}

	public String getName() {
		return name;
	}

	public String getHostname() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public String getUrl() {
		return address;
	}

	public String getIp() {
		return address;
	}

	public String getBaseUrl() {
		return address;
	}

	public String getModel() {
		return model;
	}

	public String getModelId() {
		return model;
	}

	public String getModelCode() {
		return model;
	}

	public String getModelType() {
		return model;
	}

	public String getDeviceType() {
		return model;
	}

	// The upload paths pass these to the DeviceUtils model checks.
	public String getFirmwareVersion() {
		return model;
	}

	public String getShareStatus() {
		return model;
	}

	public String getDeviceHost() {
		return model;
	}

	public String getMac() {
		return mac;
	}

	public String getId() {
		return mac;
	}

	public String getDeviceId() {
		return mac;
	}

	public String getToken() {
		return token;
	}

	public String getAuthToken() {
		return token;
	}

	// the user of the session: the callers send it as whoami
	public String getSessionId() {
		return username;
	}

	public String getSessionKey() {
		return token;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getEncryptedPassword() {
		return password;
	}

	public void setCredentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public boolean isRemembered() {
		return remembered;
	}

	public boolean hasSavedLogin() {
		return remembered;
	}

	public boolean isOnline() {
		return online;
	}

	public void setConnected(boolean connected) {
		online = connected;
	}

	public void setDiscovered(boolean discovered) {
		online = discovered;
	}
}
