/*
 * Runs SecurityManagerFactory.init against Robolectric's application. It then reads the key store
 * that init wrote back from disk and checks the certificate inside. Finally it gives that
 * certificate to the trust manager the factory returns.
 */
package com.amazon.whisperlink.port.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.X509TrustManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The key store made on first init, and the trust manager handed out beside it. */
@RunWith(RobolectricTestRunner.class)
public class SecurityManagerFactoryTest {
	@Test
	public void initMakesKeyStoreAndTrustsValidPeers() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SecurityManagerFactory factory = SecurityManagerFactory.getInstance();
		// init writes both store files into the "keystores" folder under the app's files folder,
		// which is where the test reads them.
		factory.init(context);
		assertNotNull(factory.getKeyManagers());

		File dir = new File(context.getFilesDir(), "keystores");
		assertTrue(new File(dir, "TrustStore.ks").isFile());
		KeyStore ks = KeyStore.getInstance("BKS");
		FileInputStream in = new FileInputStream(new File(dir, "KeyStore.ks"));
		// The store is BKS and opens with the password KeyStoreGenerator gives for this context,
		// the same one init must have used to write it.
		ks.load(in, KeyStoreGenerator.getPassword(context).toCharArray());
		in.close();
		X509Certificate cert = (X509Certificate) ks.getCertificate("wpmain");
		// An issuer equal to the subject, together with the verify call against its own public
		// key, shows the certificate under "wpmain" is self-signed.
		assertEquals(cert.getSubjectX500Principal(), cert.getIssuerX500Principal());
		String dn = cert.getSubjectX500Principal().getName();
		// The comma after C=US requires another attribute to follow C in the name string.
		assertTrue(dn, dn.contains("CN=WP") && dn.contains("OU=ExampleUnit") && dn.contains("O=ExampleOrg") && dn.contains("C=US,"));
		assertEquals("MD5WITHRSA", cert.getSigAlgName().toUpperCase());
		assertEquals(2048, ((RSAPublicKey) cert.getPublicKey()).getModulus().bitLength());
		cert.verify(cert.getPublicKey());

		// Not in the (empty) trust store, so the fallback policy decides: a certificate within its
		// dates passes.
		X509TrustManager tm = (X509TrustManager) factory.getTrustManagers()[0];
		// Neither check may throw for this certificate; any exception fails the test.
		tm.checkServerTrusted(new X509Certificate[] { cert }, "RSA");
		tm.checkClientTrusted(new X509Certificate[] { cert }, "RSA");
	}
}
