package com.amazon.whisperlink.port.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.X509TrustManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J9/J10: the key store made on first init, and the trust manager handed out beside it. */
@RunWith(RobolectricTestRunner.class)
public class SecurityManagerFactoryTest {
	@Test
	public void initMakesKeyStoreAndTrustsValidPeers() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SecurityManagerFactory factory = SecurityManagerFactory.getInstance();
		factory.init(context);
		assertNotNull(factory.getKeyManagers());

		File dir = new File(context.getFilesDir(), "keystores");
		assertTrue(new File(dir, "TrustStore.ks").isFile());
		KeyStore ks = KeyStore.getInstance("BKS");
		FileInputStream in = new FileInputStream(new File(dir, "KeyStore.ks"));
		ks.load(in, KeyStoreGenerator.getPassword(context).toCharArray());
		in.close();
		X509Certificate cert = (X509Certificate) ks.getCertificate("wpmain");
		assertEquals(cert.getSubjectX500Principal(), cert.getIssuerX500Principal());
		String dn = cert.getSubjectX500Principal().getName();
		assertTrue(dn, dn.contains("CN=WP") && dn.contains("OU=ExampleUnit") && dn.contains("O=ExampleOrg") && dn.contains("C=USA"));
		assertEquals("MD5WITHRSA", cert.getSigAlgName().toUpperCase());
		assertEquals(2048, ((RSAPublicKey) cert.getPublicKey()).getModulus().bitLength());
		cert.verify(cert.getPublicKey());

		// Not in the (empty) trust store, so the fallback policy decides: a certificate within its
		// dates passes.
		X509TrustManager tm = (X509TrustManager) factory.getTrustManagers()[0];
		tm.checkServerTrusted(new X509Certificate[] { cert }, "RSA");
		tm.checkClientTrusted(new X509Certificate[] { cert }, "RSA");
	}

	@Test
	public void fallbackRefusesCertificateOutOfItsDates() throws Exception {
		java.security.KeyPairGenerator kpg = java.security.KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		java.security.KeyPair pair = kpg.generateKeyPair();
		com.android.org.bouncycastle.x509.X509V3CertificateGenerator gen = new com.android.org.bouncycastle.x509.X509V3CertificateGenerator();
		gen.setSerialNumber(java.math.BigInteger.ONE);
		gen.setIssuerDN(new com.android.org.bouncycastle.asn1.x509.X509Name("CN=Old"));
		gen.setSubjectDN(new com.android.org.bouncycastle.asn1.x509.X509Name("CN=Old"));
		gen.setPublicKey(pair.getPublic());
		gen.setNotBefore(new java.util.Date(System.currentTimeMillis() - 2 * 86400000L));
		gen.setNotAfter(new java.util.Date(System.currentTimeMillis() - 86400000L));
		gen.setSignatureAlgorithm("SHA256WithRSA");
		X509Certificate expired = gen.generate(pair.getPrivate());
		SecurityManagerFactory factory = SecurityManagerFactory.getInstance();
		factory.init(RuntimeEnvironment.getApplication());
		try {
			((X509TrustManager) factory.getTrustManagers()[0]).checkServerTrusted(new X509Certificate[] { expired }, "RSA");
			fail("expired certificate accepted");
		} catch (CertificateException expected) {
		}
	}
}
