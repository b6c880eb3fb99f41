/*
 * Trust manager that first checks a peer's leaf certificate against the app's own trust store and,
 * if that check throws CertificateException, hands the full chain to SimpleX509TrustManager. init
 * must run before any check: it loads the trust store through SecurityManagerFactory, recreates it
 * once if loading fails, and keeps the first X509TrustManager that the platform factory builds
 * from it.
 */
package com.amazon.whisperlink.port.android;

import android.content.Context;

import com.amazon.whisperlink.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class SecureX509TrustManager implements X509TrustManager {
    /**
     * This stays null if init was not called or failed, and then every check method throws
     * NullPointerException.
     */
    private X509TrustManager localTrustManager = null;
    private X509TrustManager simpleTrustManager = new SimpleX509TrustManager();

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s)
            throws CertificateException {
        try {
            // Only the first certificate of the chain is checked locally, so the chain must hold
            // at least one entry; only a CertificateException reaches the fallback.
            localTrustManager.checkClientTrusted(new X509Certificate[]
                            { x509Certificates[0] },
                    s);
        } catch (CertificateException e) {
            simpleTrustManager.checkClientTrusted(x509Certificates, s);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s)
            throws CertificateException {
        try {
            // Same two-step check as for clients.
            localTrustManager.checkServerTrusted(new X509Certificate[]
                            { x509Certificates[0] },
                    s);
        } catch (CertificateException e) {
            simpleTrustManager.checkServerTrusted(x509Certificates, s);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Reports the local trust store's issuers alone.
        return localTrustManager.getAcceptedIssuers();
    }

    public void init(Context applicationContext) {
        try {
            TrustManagerFactory factory = TrustManagerFactory
                    .getInstance(SecurityManagerFactory.TRUST_MANAGER_TYPE);
            KeyStore keyStore = loadTrustStore(applicationContext);
            // A null store means the file could not be read; clearing it lets getTrustStorePath
            // write a fresh empty store for the second load.
            if (keyStore == null) {
                Log.warning("SecurityManagerFactory", "Recreating truststore");
                KeyStoreGenerator.clearTrustStore(applicationContext);
                keyStore = loadTrustStore(applicationContext);
            }

            factory.init(keyStore);
            TrustManager[] tmArray = factory.getTrustManagers();
            if (tmArray != null) {
                TrustManager[] managers = tmArray;
                int count = tmArray.length;

                for (int i = 0; i < count; ++i) {
                    TrustManager trustManager = managers[i];
                    if (trustManager instanceof X509TrustManager) {
                        localTrustManager = (X509TrustManager) trustManager;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.error("SecurityManagerFactory", "Failed to initialize TrustManagerFactory ",
                    e);
        }

    }

    private KeyStore loadTrustStore(Context applicationContext) {
        InputStream fis = null;

        KeyStore oKeystore;
        KeyStore result;
        try {
            // Returns null instead of throwing on any failure; the finally block closes the stream
            // even on the successful return path.
            oKeystore = KeyStore.getInstance("BKS");
            fis = SecurityManagerFactory
                    .getTrustStore(applicationContext);
            oKeystore.load(fis,
                    KeyStoreGenerator.getPassword(applicationContext).toCharArray());
            result = oKeystore;
            return result;
        } catch (Exception e) {
            Log.error("SecurityManagerFactory", "Failed to load truststore", e);
            result = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.error("SecurityManagerFactory",
                            "Failed to close truststore file while initializing TrustManagerFactory ",
                            e);
                }
            }

        }

        return result;
    }

}
