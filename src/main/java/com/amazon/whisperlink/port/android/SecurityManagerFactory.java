/*
 * Process-wide holder of the javax.net.ssl key managers and trust manager, built from the stores
 * that KeyStoreGenerator manages. init must be called with a Context before the getters are
 * useful. It first initializes the shared SecureX509TrustManager, then loads the key store,
 * regenerating it once if loading fails, and builds key managers with the per-package password. A
 * successful init sets a static flag, so later calls do nothing.
 */
package com.amazon.whisperlink.port.android;

import android.content.Context;

import com.amazon.whisperlink.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class SecurityManagerFactory {
    private static final String TAG = "SecurityManagerFactory";
    private static final String KEY_STORE_TYPE = "BKS";
    private static final String TRUST_STORE_TYPE = "BKS";
    private static final String KEY_MANAGER_TYPE = KeyManagerFactory.getDefaultAlgorithm();
    /**
     * Package-visible so SecureX509TrustManager builds its factory with the same default
     * algorithm.
     */
    static final String TRUST_MANAGER_TYPE = TrustManagerFactory.getDefaultAlgorithm();
    private static final String BKS_KEYSTORE = "BKS";
    /**
     * Created eagerly, so getInstance only returns it.
     */
    private static SecurityManagerFactory trustManagerFactory = new SecurityManagerFactory();
    /**
     * Static, and set only after the key managers are built, so an init that fails can be retried
     * by a later call.
     */
    private static boolean isInitialized = false;
    private KeyManager[] keyManagers;
    private SecureX509TrustManager trustManager = new SecureX509TrustManager();

    public static synchronized SecurityManagerFactory getInstance() {
        return trustManagerFactory;
    }

    /**
     * Opens the key store file, generating it first if it is missing; the caller must close the
     * stream.
     */
    private static InputStream getKeyStore(Context applicationContext) throws FileNotFoundException {
        File keystore = KeyStoreGenerator.getKeyStorePath(applicationContext);
        FileInputStream fis = new FileInputStream(keystore);
        return fis;
    }

    /**
     * Same for the trust store; SecureX509TrustManager loads it through this method.
     */
    static InputStream getTrustStore(Context applicationContext) throws FileNotFoundException {
        File truststore = KeyStoreGenerator.getTrustStorePath(applicationContext);
        FileInputStream fis = new FileInputStream(truststore);
        return fis;
    }

    private SecurityManagerFactory() {
    }

    private KeyStore loadKeyStore(Context applicationContext) {
        InputStream fos = null;

        KeyStore oKeystore;
        KeyStore result;
        try {
            oKeystore = KeyStore.getInstance(KEY_STORE_TYPE);
            fos = getKeyStore(applicationContext);
            // getPassword gives the same value that KeyStoreGenerator used when it wrote the file.
            oKeystore.load(fos, KeyStoreGenerator.getPassword(applicationContext).toCharArray());
            result = oKeystore;
            return result;
        } catch (Exception e) {
            Log.error(TAG, "Failed to load keystore", e);
            result = null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.error(TAG, "Failed to close keystore file while initializing TrustManagerFactory ",
                            e);
                }
            }
        }

        return result;
    }

    /**
     * null until init has succeeded.
     */
    public KeyManager[] getKeyManagers() {
        return keyManagers;
    }

    public TrustManager[] getTrustManagers() {
        // Builds a new one-element array on each call; every array holds the same trust manager
        // instance.
        TrustManager[] trustManagerArray = new X509TrustManager[] { trustManager };
        return trustManagerArray;
    }

    public synchronized void init(Context applicationContext) {
        if (!isInitialized) {
            // Runs on every init attempt until one succeeds, reloading the trust store each time.
            trustManager.init(applicationContext);

            try {
                KeyManagerFactory factory = KeyManagerFactory.getInstance(KEY_MANAGER_TYPE);
                KeyStore keyStore = loadKeyStore(applicationContext);
                if (keyStore == null) {
                    Log.warning(TAG, "Recreating keystore");
                    KeyStoreGenerator.clearKeyStore(applicationContext);
                    keyStore = loadKeyStore(applicationContext);
                }

                // The same password unlocks the key entry, since KeyStoreGenerator protected both
                // the entry and the file with it.
                factory.init(keyStore, KeyStoreGenerator.getPassword(applicationContext).toCharArray());
                this.keyManagers = factory.getKeyManagers();
                isInitialized = true;
                Log.info(TAG, "Finished initializing SecurityManagerFactory");
            } catch (Exception e) {
                Log.error(TAG, "Failed to initialize SecurityManagerFactory ", e);
            }

        }
    }
}
