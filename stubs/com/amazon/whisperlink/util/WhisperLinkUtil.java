/* Stand-in for the missing WhisperLink core class WhisperLinkUtil: the local device and the rules read from a service description. */
package com.amazon.whisperlink.util;

import java.util.HashMap;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Security;

public final class WhisperLinkUtil {
	private static final String DEVICE_MANAGER_SID = "amzn.dmgr";

	private WhisperLinkUtil() {}

	/** The local device, with its routes when withRoutes. */
	public static Device getLocalDevice(boolean withRoutes) {
		Device local = PlatformCoreManager.getPlatform().getLocalDevice();
		Device copy = new Device();
		copy.uuid = local.uuid;
		copy.friendlyName = local.friendlyName;
		copy.deviceType = local.deviceType;
		copy.routes = withRoutes && local.routes != null ? new HashMap(local.routes) : null;
		return copy;
	}

	public static String getLocalDeviceUUID() {
		return PlatformCoreManager.getPlatform().getLocalDevice().uuid;
	}

	public static boolean isLocalDevice(Device device) {
		return device != null && isLocalDevice(device.uuid);
	}

	public static boolean isLocalDevice(String uuid) {
		return getLocalDeviceUUID().equals(uuid);
	}

	public static String printDeviceUuid(Device device) {
		return device == null ? "null" : device.uuid;
	}

	public static Description quickDescriptionLookup(DescriptionFilter filter) {
		return PlatformCoreManager.getPlatform().getRegistrar().getService(filter);
	}

	public static Description getDeviceManagerServiceDescription() {
		Description d = new Description();
		d.sid = DEVICE_MANAGER_SID;
		d.accessLevel = AccessLevel.ALL.getValue();
		return d;
	}

	public static boolean isDeviceManagerService(Description service) {
		return service != null && DEVICE_MANAGER_SID.equals(service.sid);
	}

	/** The lowest authentication level (0, 100 guest, 1000 household, 1337 account) a caller needs: local-only services ask for the account level. */
	public static Integer getLowestAuthenticationLevel(Description service) {
		return Integer.valueOf(service.accessLevel == AccessLevel.LOCAL.getValue() ? 1337 : 0);
	}

	public static boolean serviceRequiresVerification(Description service) {
		return (service.security & Security.VERIFICATION.getValue()) != 0;
	}

	public static boolean serviceRequiresEncryption(Description service) {
		return (service.security & Security.SERVICE_ENCRYPTION.getValue()) != 0;
	}

	public static boolean serviceRequiresAmazonSigning(Description service) {
		return (service.security & Security.AMAZON_SIGNING.getValue()) != 0;
	}

	/** The tags a token for the service must carry ("sid", "aa" for signed apps), or null when it needs none. */
	public static String buildVerificationData(Description service) {
		return serviceRequiresAmazonSigning(service) ? "sid:" + service.sid + ",aa:1" : null;
	}
}
