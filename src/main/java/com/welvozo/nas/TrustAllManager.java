/*
 * X509 trust manager whose check methods return without examining the chain, so no certificate is
 * rejected, and which reports no accepted issuers.
 */
package com.welvozo.nas;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {
	TrustAllManager(DownloadTask2 task) {
		this.task = task;
	}

	@Override
	public void checkClientTrusted(
			X509Certificate[] chain,
			String authType) {
	}

	@Override
	public void checkServerTrusted(
			X509Certificate[] chain,
			String authType) {
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}

	final DownloadTask2 task;
}
