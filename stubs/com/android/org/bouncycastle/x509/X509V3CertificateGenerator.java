/* Stand-in for the Android platform's hidden com.android.org.bouncycastle X509V3CertificateGenerator: hands on to the public BouncyCastle one (bcprov); generate's checked errors come out unchecked. */
package com.android.org.bouncycastle.x509;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import com.android.org.bouncycastle.asn1.x509.X509Name;

public class X509V3CertificateGenerator {
	private final org.bouncycastle.x509.X509V3CertificateGenerator gen = new org.bouncycastle.x509.X509V3CertificateGenerator();

	public void setSerialNumber(BigInteger serial) { gen.setSerialNumber(serial); }
	public void setIssuerDN(X509Name issuer) { gen.setIssuerDN(issuer); }
	public void setSubjectDN(X509Name subject) { gen.setSubjectDN(subject); }
	public void setPublicKey(PublicKey key) { gen.setPublicKey(key); }
	public void setNotBefore(Date date) { gen.setNotBefore(date); }
	public void setNotAfter(Date date) { gen.setNotAfter(date); }
	public void setSignatureAlgorithm(String algorithm) { gen.setSignatureAlgorithm(algorithm); }

	public X509Certificate generate(PrivateKey key) {
		try {
			return gen.generate(key);
		} catch (GeneralSecurityException e) {
			// The library's GeneralSecurityException stays reachable as the cause, so callers can
			// unwrap it with getCause().
			throw new IllegalStateException(e);
		}
	}
}
