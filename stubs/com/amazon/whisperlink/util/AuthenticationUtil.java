/* Stand-in for the missing WhisperLink core class AuthenticationUtil. */
package com.amazon.whisperlink.util;

import com.amazon.whisperlink.service.AuthResult;
import com.amazon.whisperlink.service.AuthResultCode;
import com.amazon.whisperlink.service.Description;

public final class AuthenticationUtil {
	private AuthenticationUtil() {}

	/** Null when the service exists and serves the caller's version, else the refusal. */
	public static AuthResult checkServiceDescription(Description service, int serviceVersion) {
		if (service == null) return new AuthResult(AuthResultCode.UNKNOWN_FAILURE, 0);
		if (service.version > 0 && (serviceVersion < service.minSupportedVersion || serviceVersion > service.version))
			return new AuthResult(AuthResultCode.NOT_AUTHORIZED, 0);
		return null;
	}
}
