/* Stand-in for the missing WhisperLink core class DeviceUtil: addresses of this device's network interfaces. */
package com.amazon.whisperlink.android.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import com.amazon.whisperlink.util.Log;

public final class DeviceUtil {
	private static final String TAG = "DeviceUtil";
	/** A setting that names the LAN address to use instead of the wlan/eth interface's (e.g. loopback in tests). */
	public static final String LAN_ADDRESS_PROPERTY = "whisperlink.lan.address";

	private DeviceUtil() {}

	/** "aa:bb:cc:dd:ee:ff", or null for no address. */
	public static String getMacAddress(byte[] hw) {
		if (hw == null || hw.length == 0) return null;
		StringBuilder sb = new StringBuilder();
		for (byte b : hw) {
			if (sb.length() > 0) sb.append(':');
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static String ipv4Of(String namePrefix) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.getName().startsWith(namePrefix) || !ni.isUp()) continue;
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (addr instanceof Inet4Address) return addr.getHostAddress();
				}
			}
		} catch (SocketException e) {
			Log.error(TAG, "Can't list network interfaces", e);
		}
		return null;
	}

	/** The IPv4 address of the Wi-Fi Direct (p2p) interface, or null. */
	public static String getLocalWFDIPAddress() {
		return ipv4Of("p2p");
	}

	/** The IPv4 address of the Wi-Fi or, failing that, the Ethernet interface, or null. */
	public static String getLocalWlanOrEthernetIPAddress() {
		String setting = System.getProperty(LAN_ADDRESS_PROPERTY);
		if (setting != null) return setting;
		String wlan = ipv4Of("wlan");
		return wlan != null ? wlan : ipv4Of("eth");
	}

	/** The IP a Wi-Fi Direct client with this MAC got from us (group owner), read from the ARP table; tries retries times a second apart. */
	public static String getWFDClientIpAddrFromMacAddr(String macAddr, int retries) {
		for (int attempt = 0; attempt < retries; attempt++) {
			try {
				BufferedReader in = new BufferedReader(new FileReader("/proc/net/arp"));
				try {
					String line;
					while ((line = in.readLine()) != null) {
						String[] cols = line.trim().split("\\s+");
						if (cols.length >= 4 && cols[3].equalsIgnoreCase(macAddr)) return cols[0];
					}
				} finally {
					in.close();
				}
				Thread.sleep(1000);
			} catch (IOException e) {
				Log.error(TAG, "Can't read the ARP table", e);
				return null;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return null;
	}
}
