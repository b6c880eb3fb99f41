/*
 * Implements X509TrustManager with check methods that return without throwing and a null list of
 * accepted issuers. setDataSourceMedia builds its TLS context from this class for https sources.
 */
package com.welvozo.nas;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class TrustAllManager2 implements X509TrustManager {

	final MultiPlayer multiPlayer;
		TrustAllManager2(MultiPlayer multiPlayer) {
			this.multiPlayer = multiPlayer;
			
		}
		@Override
		public void checkClientTrusted(
				java.security.cert.X509Certificate[] arg0, String arg1) {
		}

		@Override
		public void checkServerTrusted(
				java.security.cert.X509Certificate[] arg0, String arg1) {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}

	}
