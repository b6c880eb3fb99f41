/*
 * Downloads one file into the app's external cache directory in the background, then opens or
 * shares it on the UI thread. downloadFile POSTs the fragment's requestParams to baseUrl plus
 * excludedPaths after a session check, sends the session id as an authtok cookie, and streams the
 * response into the cache file. That file's path is stored in the fragment's lastMessage so the
 * UI-thread callbacks can find it. The background result is one of two localized status strings,
 * and onDownloadResult compares it with the success string. Connections and request inputs all
 * live on the shared BrowserFragment, so those fields must be set before execute.
 */
package com.welvozo.nas;

import android.net.Uri;
import android.os.AsyncTask;

import com.welvozo.net.AuthClient;
import com.zyxel.zCloud.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

class DownloadTask2 extends AsyncTask {
	DownloadTask2(BrowserFragment fragment, String fileName,
			String mimeType) {

		this.fragment = fragment;
		this.fileName = fileName;
		this.mimeType = mimeType;
	}

	private void deleteFile(String path) {
		File localFile = new File(path);
		if (localFile.exists())
			localFile.delete();
	}

	/**
	 * Reads every request input from the fragment rather than from the execute arguments.
	 */
	protected String downloadFile(String... params) {
		File localFile = new File(this.fragment.getActivity()
				.getExternalCacheDir(), this.fileName);
		// Stored before connecting so onCancelled and onDownloadResult can locate the file by path
		// even if the download stops early.
		this.fragment.lastMessage = localFile.getPath();
		URL localURL;
		try {
			localURL = new URL(this.fragment.baseUrl
					+ this.fragment.excludedPaths);

			if (this.fragment.baseUrl.startsWith("https://")) {
				this.fragment.httpsConnection = ((HttpsURLConnection) localURL
						.openConnection());
				this.fragment.httpsConnection
						.setHostnameVerifier(new TrustAllHostnameVerifier(
								this.fragment));
				SSLContext localSSLContext = SSLContext.getInstance("TLS");
				// Null key managers mean no client certificate is offered, and a null random
				// source lets the provider choose its own.
				localSSLContext.init(
						null,
						new TrustManager[] { new TrustAllManager(
								this) }, null);
				this.fragment.httpsConnection.setSSLSocketFactory(localSSLContext
						.getSocketFactory());
				this.fragment.httpsConnection.setDoOutput(true);
				this.fragment.httpsConnection.setDoInput(true);
				// Output must be enabled for POST so the request body can be written before the
				// response is read.
				this.fragment.httpsConnection.setRequestMethod("POST");
				this.fragment.httpsConnection.setUseCaches(false);
				this.fragment.httpsConnection.setConnectTimeout(10000);
				this.fragment.httpsConnection
						.setReadTimeout(60000);

				AuthClient ac = new AuthClient(
						this.fragment.baseUrl,
						this.fragment.baseUrl.startsWith("https://"));
				// A rejected session becomes an IOException, which the catch below turns into the
				// failure string before any body is sent.
				if (!ac.checkSession(this.fragment.sessionId)) {
					throw new IOException();
				}
				String cookie = "authtok=" + this.fragment.sessionId;
				this.fragment.httpsConnection.setRequestProperty("Cookie", cookie);

				DataOutputStream localDataOutputStream = new DataOutputStream(
						this.fragment.httpsConnection
								.getOutputStream());
				// DataOutputStream.writeBytes keeps only the low byte of each char, so
				// requestParams must already be ASCII or URL-encoded.
				localDataOutputStream
						.writeBytes(this.fragment.requestParams);
				InputStream localInputStream = null;
				OutputStream localOutputStream = null;
				try {
				// getInputStream sends the request and waits for the response; a non-2xx status
				// raises an IOException here.
				localInputStream = this.fragment.httpsConnection
						.getInputStream();

				localOutputStream = new FileOutputStream(
						this.fragment.lastMessage);
				// A 1 MiB buffer (1024 × 1024 bytes); cancellation is checked after each chunk is
				// written, so at most one more chunk reaches disk after cancel is requested.
				byte[] arrayOfByte = new byte[1048576];
				while (true) {
					int i = localInputStream.read(arrayOfByte);
					if (i == -1)
						break;
					localOutputStream.write(arrayOfByte, 0, i);
					if (isCancelled())
						break;
				}
				localOutputStream.flush();
				} finally {
					// Streams are closed and the connection dropped even when reading fails; the
					// exception still reaches the outer catches.
					if (localOutputStream != null)
						localOutputStream.close();
					if (localInputStream != null)
						localInputStream.close();
					this.fragment.httpsConnection.disconnect();
				}
			} else {
				// Same request shape as the HTTPS branch, minus the TLS and hostname-verifier
				// setup.
				this.fragment.httpConnection = ((HttpURLConnection) localURL
						.openConnection());
				this.fragment.httpConnection
						.setDoOutput(true);
				this.fragment.httpConnection
						.setDoInput(true);
				this.fragment.httpConnection
						.setRequestMethod("POST");
				this.fragment.httpConnection
						.setUseCaches(false);
				this.fragment.httpConnection
						.setConnectTimeout(10000);
				this.fragment.httpConnection
						.setReadTimeout(60000);

				AuthClient ac = new AuthClient(
						this.fragment.baseUrl,
						this.fragment.baseUrl.startsWith("https://"));
				if (!ac.checkSession(this.fragment.sessionId)) {
					throw new IOException();
				}
				String cookie = "authtok=" + this.fragment.sessionId;
				this.fragment.httpConnection.setRequestProperty("Cookie", cookie);

				DataOutputStream localDataOutputStream = new DataOutputStream(
						this.fragment.httpConnection
								.getOutputStream());
				localDataOutputStream
						.writeBytes(this.fragment.requestParams);
				InputStream localInputStream = this.fragment.httpConnection
						.getInputStream();

				OutputStream localOutputStream = null;
				try {
				localOutputStream = new FileOutputStream(
						this.fragment.lastMessage);
				byte[] arrayOfByte = new byte[1048576];
				while (true) {
					int i = localInputStream.read(arrayOfByte);
					if (i == -1)
						break;
					localOutputStream.write(arrayOfByte, 0, i);
					if (isCancelled())
						break;
				}
				localOutputStream.flush();
				} finally {
					if (localOutputStream != null)
						localOutputStream.close();
					localInputStream.close();
				}
			}
		} catch (SocketException e) {
			// All three handlers print the trace and return the same failure string, so the result
			// cannot tell socket, I/O and other errors apart.
			e.printStackTrace();
			return this.fragment.getString(R.string.status_failed);
		} catch (IOException e) {
			e.printStackTrace();
			return this.fragment.getString(R.string.status_failed);
		} catch (Exception e) {
			e.printStackTrace();
			return this.fragment.getString(R.string.status_failed);
		}
		return this.fragment.getString(R.string.status_success);
	}

	/**
	 * Runs on the UI thread; the progress dialog is dismissed first, and any string other than the
	 * success text counts as a failure.
	 */
	protected void onDownloadResult(String result) {
		this.fragment.progressDialog.cancel();

		if (!result.equals(this.fragment
				.getString(R.string.status_success)))
			this.fragment
					.showToast(this.fragment
							.getString(R.string.download_failed));

		else {
			Uri localUri1 = Uri.fromFile(new File(
					this.fragment.lastMessage));
			// The fragment's selectAllRequested flag decides between sharing the downloaded file
			// and opening it.
			if (!this.fragment.selectAllRequested)
				this.fragment.openFile(localUri1, this.mimeType);
			else
				this.fragment.shareFile(localUri1, this.mimeType);
		}
	}

	String fileName;

	final BrowserFragment fragment;
	String mimeType;

	@Override
	protected Object doInBackground(Object[] params) {
		return downloadFile((String[]) params);
	}

	/**
	 * AsyncTask calls this instead of onPostExecute once cancel was requested, so the partial file
	 * is deleted and nothing is opened or shared.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		deleteFile(this.fragment.lastMessage);
		this.fragment
				.showToast(this.fragment
						.getString(R.string.download_cancel));
	}

	@Override
	protected void onPostExecute(Object result) {
		onDownloadResult((String) result);
	}
}
