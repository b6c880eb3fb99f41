/* Stand-in for the Android platform's hidden com.android.org.bouncycastle X509Name: the public BouncyCastle class (bcprov). */
package com.android.org.bouncycastle.asn1.x509;

public class X509Name extends org.bouncycastle.asn1.x509.X509Name {
	public X509Name(String dirName) {
		super(dirName);
	}
}
