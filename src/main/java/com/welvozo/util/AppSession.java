package com.welvozo.util;

/**
 * The logged-in NAS. The static side holds the current NasDevice, which is never null: with no
 * session it is an empty NasDevice (empty token, hostname, MAC). The instance getters read that
 * device; their many names are synonyms, grouped below by what they return.
 */
public class AppSession extends ServerSession {

	private static final AppSession instance = new AppSession();
	private static NasDevice current = new NasDevice();

	public static AppSession getInstance() {
		return instance;
	}

	public static AppSession current() {
		return instance;
	}

	public static NasDevice getCurrent() {
		return current;
	}

	public static NasDevice getCurrentDevice() {
		return current;
	}

	public static NasDevice getCurrentNas() {
		return current;
	}

	public static NasDevice getDevice() {
		return current;
	}

	public static NasDevice getSession() {
		return current;
	}

	public static NasDevice getNasDevice() {
		return current;
	}

	public static void setCurrent(NasDevice device) {
		current = device;
	}

	public static void setCurrentDevice(NasDevice device) {
		current = device;
	}

	public static boolean isLoggedIn() {
		return !current.getToken().equals("");
	}

	public static boolean hasCurrentNas() {
		return isLoggedIn();
	}

	// A logout ends with remove(), so until then the session it ends is still current.
	public static boolean isLoggingOut() {
		return isLoggedIn();
	}

	public static void remove(NasDevice device) {
		if (current == device || current.getDeviceId().equals(device.getDeviceId()))
			current = new NasDevice();
	}

	public static void clearSession(AppSession session) {
		current = new NasDevice();
	}

	// base URL of the NAS, with scheme
	public String getBaseUrl() {
		return current.getAddress();
	}

	public String getHost() {
		return current.getAddress();
	}

	public String getHostUrl() {
		return current.getAddress();
	}

	public String getUrl() {
		return current.getAddress();
	}

	public String getNasUrl() {
		return current.getAddress();
	}

	public String getNasAddress() {
		return current.getAddress();
	}

	public String getServerUrl() {
		return current.getAddress();
	}

	public String getSessionUser() {
		return current.getAddress();
	}

	public String getUser() {
		return current.getAddress();
	}

	public String getAccount() {
		return current.getAddress();
	}

	public String getIp() {
		return current.getAddress();
	}

	public String getIpAddress() {
		return current.getAddress();
	}

	// the authtok token
	public String getAuthToken() {
		return current.getToken();
	}

	public String getToken() {
		return current.getToken();
	}

	public String getSessionId() {
		return current.getToken();
	}

	public String getSessionKey() {
		return current.getToken();
	}

	public String getDomain() {
		return current.getToken();
	}

	public String getPassword() {
		return current.getToken();
	}

	public String getPort() {
		return current.getToken();
	}

	// the user name (whoami)
	public String getUsername() {
		return current.getUsername();
	}

	public String getUserName() {
		return current.getUsername();
	}

	public String getSessionValue() {
		return current.getUsername();
	}

	// the MAC, which keys the settings and queue rows of this NAS
	public String getMacAddress() {
		return current.getMac();
	}

	public String getMac() {
		return current.getMac();
	}

	public String getDeviceId() {
		return current.getMac();
	}

	public String getUserId() {
		return current.getMac();
	}

	public String getSettings() {
		return current.getMac();
	}

	// the model, for the DeviceUtils checks
	public String getModel() {
		return current.getModel();
	}

	public String getModelName() {
		return current.getModel();
	}

	public String getDeviceModel() {
		return current.getModel();
	}

	public String getDeviceName() {
		return current.getModel();
	}

	public String getDeviceToken() {
		return current.getModel();
	}

	public String getApiVersion() {
		return current.getModel();
	}
}
