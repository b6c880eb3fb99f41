/* Stand-in for the Android platform's hidden com.android.org.bouncycastle BouncyCastleProvider: a provider named "BC" with the algorithms of the public BouncyCastle provider (bcprov), whose class is final. */
package com.android.org.bouncycastle.jce.provider;

import java.security.Provider;

public class BouncyCastleProvider extends Provider {
	public BouncyCastleProvider() {
		super("BC", 1.80, "BouncyCastle (bcprov)");
		putAll(new org.bouncycastle.jce.provider.BouncyCastleProvider());
	}
}
