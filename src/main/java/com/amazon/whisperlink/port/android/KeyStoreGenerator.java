/*
 * Creates and locates the BKS key store and trust store kept under the app's files directory.
 * getKeyStorePath and getTrustStorePath cache the file in static fields and generate it when it is
 * absent on disk. The key store gets a 2048-bit RSA key pair with a self-signed 365-day
 * certificate, and the trust store is written empty. Both stores and the key entry are protected
 * by the per-package password from getPassword. The clear methods delete the file and reset the
 * cache, so the next path lookup regenerates it.
 */
package com.amazon.whisperlink.port.android;

import android.content.Context;
import android.os.Build;

import com.amazon.whisperlink.util.EncryptionUtil;
import com.android.org.bouncycastle.asn1.x509.X509Name;
import com.android.org.bouncycastle.jce.provider.BouncyCastleProvider;
import com.android.org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeyStoreGenerator {
    private static final String KEYSTORE_ROOT = "keystores";
    private static final String KEYSTORE_NAME = "KeyStore.ks";
    private static final String KEY_GEN_ALG = "RSA";
    private static final String SIGNATURE_ALG = "MD5WithRSA";
    private static final String KEYSTORE_TYPE = "BKS";
    private static final String WP_KEY_ENTRY_ALIAS = "wpmain";
    private static final String TAG = "KeyStoreGenerator";
    private static final String COMMON_NAME = "WP";
    private static final String ORG = "ExampleOrg";
    private static final String ORG_UNIT = "ExampleUnit";
    private static final String LOCALITY = "Exampleville";
    private static final String STATE = "CA";
    private static final String COUNTRY_CODE = "US";
    /**
     * Cached store files; null means the next path lookup checks the disk again. They are static,
     * so one cache serves every Context.
     */
    private static File keystoreFile = null;
    private static File truststoreFile = null;
    private static final String TRUSTSTORE_NAME = "TrustStore.ks";
    /**
     * Per-package password cache; it is a concurrent map, so lookups from several threads need no
     * extra lock.
     */
    private static Map pwdMap = new ConcurrentHashMap();

    static final void clearKeyStore(Context applicationContext) throws FileNotFoundException {
        File oldKeystore = getKeyStorePath(applicationContext);
        oldKeystore.delete();
        // Resetting the cache makes the next getKeyStorePath check the disk and generate a new
        // store if the file is gone.
        keystoreFile = null;
    }

    static final void clearTrustStore(Context applicationContext) throws FileNotFoundException {
        File oldTruststore = getTrustStorePath(applicationContext);
        oldTruststore.delete();
        truststoreFile = null;
    }

    private static File generateKeyStore(Context applicationContext, String password,
            String commonName, String org, String orgUnit,
            String locality, String state, String countryCode) {
        // addProvider returns -1 and changes nothing when a provider of that name is already
        // installed, so repeated calls add no duplicate.
        Security.addProvider(new BouncyCastleProvider());
        KeyPair keyPair = null;

        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(2048);
            keyPair = kpg.generateKeyPair();
            KeyStore oKeystore = KeyStore.getInstance(KEYSTORE_TYPE);
            // load(null) starts an empty store in memory before the entry is added.
            oKeystore.load(null);
            RSAPublicKey pub = (RSAPublicKey) keyPair.getPublic();
            char[] pwd = password.toCharArray();
            X509Certificate[] chain = new X509Certificate[] { makeCertificate(
                    (RSAPrivateKey) keyPair.getPrivate(), pub,
                    commonName, org, orgUnit, locality, state,
                    countryCode) };
            // The same password protects the key entry and the file, and SecurityManagerFactory
            // passes it to KeyManagerFactory.init to unlock the entry.
            oKeystore.setKeyEntry(WP_KEY_ENTRY_ALIAS,
                    keyPair.getPrivate(), pwd, chain);
            File keyStoreFile = new File(getKeyStoreRoot(applicationContext),
                    KEYSTORE_NAME);
            FileOutputStream fos = null;

            try {
                fos = new FileOutputStream(keyStoreFile);
                oKeystore.store(fos, pwd);
            } finally {
                if (fos != null) {
                    fos.close();
                }

            }

            return keyStoreFile;
        } catch (Exception e) {
            // Any failure leaves this method as the original exception, without a checked throws
            // clause.
            throw KeyStoreGenerator.<RuntimeException>sneakyThrow(e);
        }
    }

    private static File generateTrustStore(Context applicationContext, String oldPassword,
            Certificate[] oldCertificates) {
        Security.addProvider(new BouncyCastleProvider());

        try {
            KeyStore oTrustStore = KeyStore.getInstance(KEYSTORE_TYPE);
            oTrustStore.load(null);
            // The only caller passes null, so the stored trust store starts empty.
            if (oldCertificates != null) {
                Certificate[] certs = oldCertificates;
                int count = oldCertificates.length;

                for (int i = 0; i < count; ++i) {
                    Certificate cert = certs[i];
                    // Each certificate's toString() serves as its alias.
                    oTrustStore.setCertificateEntry(cert.toString(), cert);
                }
            }

            char[] pwd = oldPassword.toCharArray();
            File trustStoreFile = new File(getKeyStoreRoot(applicationContext),
                    TRUSTSTORE_NAME);
            FileOutputStream fos = null;

            try {
                fos = new FileOutputStream(trustStoreFile);
                oTrustStore.store(fos, pwd);
            } finally {
                if (fos != null) {
                    fos.close();
                }

            }

            return trustStoreFile;
        } catch (Exception e) {
            throw KeyStoreGenerator.<RuntimeException>sneakyThrow(e);
        }
    }

    static final File getKeyStorePath(Context applicationContext) throws FileNotFoundException {
        // On first use, an existing file is reused as it is; only a missing one triggers
        // generation, which can throw unchecked.
        if (keystoreFile == null) {
            File createNew = new File(getKeyStoreRoot(applicationContext),
                    KEYSTORE_NAME);
            if (!createNew.exists()) {
                keystoreFile = generateKeyStore(applicationContext,
                        getPassword(applicationContext), COMMON_NAME, ORG,
                        ORG_UNIT, LOCALITY, STATE, COUNTRY_CODE);
            } else {
                keystoreFile = createNew;
            }
        }

        return keystoreFile;
    }

    private static File getKeyStoreRoot(Context applicationContext) throws FileNotFoundException {
        File keyStoreRoot = new File(applicationContext.getFilesDir(),
                KEYSTORE_ROOT);
        if (!keyStoreRoot.exists()) {
            keyStoreRoot.mkdirs();
        }

        // mkdirs returns false instead of throwing, so this check decides: a path that exists and
        // is not a regular file is returned, and anything else raises FileNotFoundException.
        if (keyStoreRoot.exists() && !keyStoreRoot.isFile()) {
            return keyStoreRoot;
        } else {
            throw new FileNotFoundException(keyStoreRoot.getAbsolutePath()
                    + "directory not found");
        }
    }

    static final String getPassword(Context applicationContext) {
        String packageName = applicationContext.getApplicationInfo().packageName;
        // The password is computed once per package and then cached, so both stores of one package
        // see the same value on every load and store.
        String pwd = (String) pwdMap.get(packageName);
        if (pwd == null) {
            String id = "android_id";
            if (id != null && "android_id".equalsIgnoreCase("android_id")) {
                id = Build.SERIAL;
            }

            // The password is the 32-bit String hash of the id text plus the package name, written
            // as 4 big-endian bytes and base64-encoded.
            int hash = (id + packageName).hashCode();
            pwd = EncryptionUtil.base64Encode(ByteBuffer.allocate(4).putInt(hash).array());
            pwdMap.put(packageName, pwd);
        }

        return pwd;
    }

    static final File getTrustStorePath(Context applicationContext) throws FileNotFoundException {
        if (truststoreFile == null) {
            File createNew = new File(getKeyStoreRoot(applicationContext),
                    TRUSTSTORE_NAME);
            if (!createNew.exists()) {
                truststoreFile = generateTrustStore(applicationContext,
                        getPassword(applicationContext), null);
            } else {
                truststoreFile = createNew;
            }
        }

        return truststoreFile;
    }

    private static X509Certificate makeCertificate(PrivateKey privKey,
            PublicKey pubKey, String commonName, String orgName,
            String orgUnitName, String locality, String state,
            String country) {
        // Issuer and subject names are identical and the certificate is signed with the key it
        // certifies, which makes it self-signed.
        X509Name issuerDN = new X509Name("CN=" + commonName + ", OU="
                + orgUnitName + ", O=" + orgName + ", L=" + locality + ", ST="
                + state + ", C=" + country);
        X509Name subjectDN = new X509Name("CN=" + commonName + ", OU="
                + orgUnitName + ", O=" + orgName + ", L=" + locality + ", ST="
                + state + ", C=" + country);
        Calendar calendar = Calendar.getInstance();
        // Field 6 is Calendar.DAY_OF_YEAR, so the certificate expires 365 days from now.
        calendar.add(6, 365);
        X509V3CertificateGenerator v3CertGen = new X509V3CertificateGenerator();
        // The serial is a random int in 0..Integer.MAX_VALUE-1.
        v3CertGen.setSerialNumber(BigInteger.valueOf((long) EncryptionUtil.randomGenerator.nextInt(Integer.MAX_VALUE)));
        v3CertGen.setIssuerDN(issuerDN);
        v3CertGen.setSubjectDN(subjectDN);
        v3CertGen.setPublicKey(pubKey);
        v3CertGen.setNotBefore(new Date());
        v3CertGen.setNotAfter(calendar.getTime());
        v3CertGen.setSignatureAlgorithm(SIGNATURE_ALG);
        return v3CertGen.generate(privKey);
    }

    // Rethrows the given exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception is thrown unchanged;
        // the declared return type only lets callers write throw, so no return statement is needed
        // after the call.
        throw (T) thrown;
    }
}
