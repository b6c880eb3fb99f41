/* Stand-in for the missing WhisperLink core feature AuthenticationFeatures: the host's account proofs and the store of device records. */
package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.platform.AccountInfoProvider;

public class AuthenticationFeatures {
	private final AccountInfoProvider accountInfoProvider;
	private final AuthDataStorageProvider storage;

	public AuthenticationFeatures(AccountInfoProvider accountInfoProvider, AuthDataStorageProvider storage) {
		this.accountInfoProvider = accountInfoProvider;
		this.storage = storage;
	}

	public AccountInfoProvider getAccountInfoProvider() {
		return accountInfoProvider;
	}

	public AuthDataStorageProvider getAuthDataStorageProvider() {
		return storage;
	}
}
