/* Stand-in for the missing WhisperLink platform class DeviceAuthenticationRecord: the secret shared with a device and its level. */
package com.amazon.whisperlink.platform.authentication;

public class DeviceAuthenticationRecord {
	public String secret;
	public int highestLevel;
	public boolean createdLocally;

	public DeviceAuthenticationRecord(String secret, int highestLevel, boolean createdLocally) {
		this.secret = secret;
		this.highestLevel = highestLevel;
		this.createdLocally = createdLocally;
	}
}
