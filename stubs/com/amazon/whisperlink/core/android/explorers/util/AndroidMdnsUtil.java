/* Stand-in for the missing WhisperLink core class AndroidMdnsUtil: the mDNS service name and TXT record of a local service (this stand-in's own layout). */
package com.amazon.whisperlink.core.android.explorers.util;

import java.util.HashMap;
import java.util.Map;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.EncryptionUtil;

public final class AndroidMdnsUtil {
	/** Separates sid, uuid, snapshot hash and sequence in a service name. */
	public static final String NAME_SEPARATOR = "~";
	private static final int SEQUENCE_LIMIT = 256;

	private AndroidMdnsUtil() {}

	public static int createRandomSequence() {
		return EncryptionUtil.randomGenerator.nextInt(SEQUENCE_LIMIT);
	}

	public static int getNextSequence(int sequence) {
		return (sequence + 1) % SEQUENCE_LIMIT;
	}

	/** The account hint to search by; the stand-in platform has no account, so there is none. */
	public static String getAccountHint() {
		return null;
	}

	public static String compileAvahiServiceName(String sid, String uuid, String snapshotHash, int sequence) {
		return sid + NAME_SEPARATOR + uuid + NAME_SEPARATOR + snapshotHash + NAME_SEPARATOR + sequence;
	}

	/** n friendly name, t device type, a access level, v version, tr transport, sp secure port, dpv 1; plus extra. */
	public static Map<String, String> compileAvahiTxtRecordPairs(String transport, Map<String, String> extra, Device device, Description service) {
		Map<String, String> txt = new HashMap<String, String>();
		txt.put("n", device.getFriendlyName());
		txt.put("t", String.valueOf(device.getDeviceType()));
		txt.put("a", String.valueOf(service.getAccessLevel()));
		txt.put("v", String.valueOf(service.getVersion()));
		txt.put("tr", transport);
		Route inet = device.getRoutes() == null ? null : device.getRoutes().get("inet");
		if (inet != null && inet.isSetSecurePort()) txt.put("sp", String.valueOf(inet.getSecurePort()));
		txt.put("dpv", "1");
		if (extra != null) txt.putAll(extra);
		return txt;
	}
}
