/* Stand-in for the missing WhisperLink core storage of device authentication records (the type AuthenticationFeatures.getAuthDataStorageProvider() returns). */
package com.amazon.whisperlink.core.platform;

import java.util.Map;

import com.amazon.whisperlink.platform.authentication.DeviceAuthenticationRecord;

public interface AuthDataStorageProvider {
	Map<String, DeviceAuthenticationRecord> getAllEntries();

	boolean addRecord(String uuid, DeviceAuthenticationRecord record);

	boolean replaceRecord(String uuid, DeviceAuthenticationRecord record);

	boolean removeRecord(String uuid);
}
